/*
 * The entry point passes its arguments straight to startApp; the Launcher class is empty.
 */
package snr.keikopos

private class Launcher {
}

fun main(args: Array<String>) = startApp(args)
