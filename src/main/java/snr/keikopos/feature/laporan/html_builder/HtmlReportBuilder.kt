/*
 * Builds a complete, standalone HTML report page around table markup supplied by the caller. The
 * page has a styled head, a single white "paper" block holding a header and the table, and, when
 * requested, an inline script that pages, searches, sorts and exports the table rows. Text fields
 * are passed through escHtml before they go into the markup, but tableHtml is inserted verbatim,
 * so callers must escape their own cell text. The output always follows the same order: style,
 * header, table, closing tags for the paper, optional script, then the closing body and html tags.
 */
package snr.keikopos.feature.laporan.html_builder

/**
 * Returns one HTML string built with buildString. Only title and tableHtml are required; every
 * other field defaults to empty or false. With all defaults the page is portrait, shows only the
 * title as its heading, and carries no script.
 */
fun buildReportHtml(
    title: String,
    subtitle: String = "",
    tableHtml: String,
    companyName: String = "",
    companyAddress: String = "",
    companyPhone: String = "",
    interactive: Boolean = false,
    landscape: Boolean = false
): String = buildString {
    // isNotBlank means a name made only of spaces counts as no company, so the title moves into
    // the h1 instead.
    val hasCompany = companyName.isNotBlank()
    // This value goes straight into the CSS @page size, so it must be a valid CSS page-size value.
    val pageSize = if (landscape) "Legal landscape" else "Legal portrait"
    // These widths match the Legal sheet: 216mm wide in portrait, 356mm in landscape.
    val paperWidth = if (landscape) "356mm" else "216mm" // landscape = 356mm, portrait = 216mm
    // trimIndent strips the shared leading indentation of the raw string. $pageSize and
    // $paperWidth are Kotlin templates filled in here. On screen, the grey body behind the white,
    // shadowed .paper looks like a sheet. The print rules drop the shadow and fixed width, and
    // they hide every .ctrl element, so the script's controls never print.
    append("""
<!DOCTYPE html><html><head><meta charset="UTF-8"/>
<style>
@page{size:$pageSize;margin:5mm;}
*{box-sizing:border-box;}
body{font-family:'Segoe UI',Arial,sans-serif;font-size:9pt;margin:0;padding:0;color:#222;}
.paper{background:white;max-width:100%;width:$paperWidth;margin:4px auto;padding:2mm 4mm;box-shadow:0 2px 12px rgba(0,0,0,0.15);border-radius:2px;}
.paper+.paper{page-break-before:always;margin-top:24px;}
.header{text-align:center;margin-bottom:4px;padding-bottom:2px;border-bottom:2px solid #1a237e;}
.header h1{font-size:14pt;font-weight:bold;margin:0;color:#1a237e;}
.header .info{font-size:8pt;color:#555;margin-top:2px;}
.title{font-size:12pt;font-weight:bold;margin:0;color:#1a237e;}
.subtitle{font-size:8pt;color:#777;text-align:center;margin-bottom:3px;}
table{width:100%;border-collapse:collapse;margin-bottom:2px;}
th,td{border:1px solid #bbb;padding:1px 2px;text-align:left;word-wrap:break-word;}
th{background:#e8eaf6;font-size:8pt;padding:2px 3px;font-weight:bold;color:#1a237e;text-align:center;vertical-align:middle;}
td{font-size:8pt;padding:1.5px 3px;}
tr:nth-child(even){background:#f9f9f9;}
.total-row td{font-weight:bold;background:#e8eaf6;color:#1a237e;}
.right{text-align:right;}
.center{text-align:center;}
@media print{body{background:white;padding:0;}.paper{box-shadow:none;border-radius:0;margin:0;padding:6mm 8mm;width:auto;min-height:auto;}.paper+.paper{page-break-before:always;margin-top:0;}tbody tr{display:table-row!important;}}
.ctrl{display:block;}@media print{.ctrl{display:none!important;}}
</style></head>
<body style="background:#e0e0e0;">
""".trimIndent())

    // companyName kosong = header hanya berisi judul;
    // non-kosong = header perusahaan (nama, alamat, telepon) + judul + subtitle.
    if (hasCompany) {
        // The script inserts its search box after the first .subtitle inside the first .paper, or
        // before the first table if there is none. So these class names must stay.
        append("<div class=\"paper\">")
        // The company name becomes the h1, so the report title drops to the smaller .title line
        // below.
        append("<div class=\"header\"><h1>${escHtml(companyName)}</h1>")
        // Address and phone lines are skipped when blank, so the header shrinks rather than
        // showing empty rows.
        if (companyAddress.isNotBlank()) append("<div class=\"info\">${escHtml(companyAddress)}</div>")
        // The phone number gets a fixed "Telp: " label in front of it.
        if (companyPhone.isNotBlank()) append("<div class=\"info\">Telp: ${escHtml(companyPhone)}</div>")
        // The inline top margin separates the title from the company info lines above it.
        append("<div class=\"title\" style=\"margin-top:4px;\">${escHtml(title)}</div>")
        append("<div class=\"subtitle\">${escHtml(subtitle)}</div>")
        // This closes only the header div. The .paper div stays open so the table appended later
        // lands inside the same sheet.
        append("</div>")
    } else {
        // Without a company, the escaped title is the h1, and the header is opened and closed on
        // this one line.
        append("<div class=\"paper\"><div class=\"header\"><h1>${escHtml(title)}</h1></div>")
    }

    // With a company, the subtitle is always written inside the header even when blank. Without
    // one, it appears only if non-blank.
    if (subtitle.isNotBlank() && !hasCompany) append("<p class=\"subtitle\">${escHtml(subtitle)}</p>")
    // Inserted unescaped. The script only pages, searches and sorts rows inside a tbody, so tables
    // need thead/tbody markup. It also hides a preceding DIV whose text starts with JENIS or TIPE,
    // and a parent DIV with an inline margin-top, when a table has no visible rows. Rows of all
    // tables are paged as one list: 250 body rows give 3 pages, and page 3 shows rows 201–250.
    append(tableHtml)
    // This closes the .paper div opened in whichever header branch ran.
    append("</div>")

    // With interactive on, the script pages 100 body rows at a time, counted across all tables
    // together. It also adds a search box, a CSV button and click-to-sort on every header. ${'$'}
    // in the raw string emits a literal $ for the regex end anchor.
    if (interactive) append("""
<script>
document.addEventListener('DOMContentLoaded',function(){
var T=document.querySelectorAll('table');
T.forEach(function(t){t.dataset.rows=Array.from(t.querySelectorAll('tbody tr')).length});
var B=document.createElement('div');B.className='ctrl';B.dataset.nc='1';B.style.marginBottom='8px';
var S=document.createElement('input');S.type='text';S.placeholder='Cari...';
S.style.cssText='width:100%;padding:4px 8px;font-size:10pt;box-sizing:border-box;border:1px solid #bbb;border-radius:4px;';
B.appendChild(S);
var P=document.createElement('div');P.className='ctrl';P.dataset.nc='1';P.style.cssText='text-align:center;margin:8px 0;font-size:9pt;';
var R=100, G=1;
function F(){var A=[];T.forEach(function(t){Array.from(t.querySelectorAll('tbody tr')).forEach(function(r){A.push(r);});});return A;}
function U(){var A=F(),L=A.length,M=Math.ceil(L/R);G=Math.min(G,M);
console.log('PAGE: L='+L+' R='+R+' M='+M+' G='+G);
A.forEach(function(r,i){r.style.display=Math.floor(i/R)+1==G?'':'none';});
T.forEach(function(t){var vr=Array.from(t.querySelectorAll('tbody tr')).some(function(r){return r.style.display!='none';});
var cap=t.previousElementSibling;if(cap&&cap.tagName=='DIV'&&cap.textContent.match(/^JENIS/))cap.style.display=vr?'':'none';var tipe=cap&&cap.previousElementSibling;if(tipe&&tipe.tagName=='DIV'&&tipe.textContent.match(/^TIPE/))tipe.style.display=vr?'':'none';
var grp=t.parentNode;if(grp&&grp.tagName=='DIV'&&grp.style.marginTop)grp.style.display=vr?'':'none';
var th=t.querySelector('thead');if(th)th.style.display=vr?'':'none';});
P.innerHTML='';if(L>R){var I=document.createElement('span');I.textContent='Hal '+G+'/'+M+' ('+L+') ';P.appendChild(I);
var Lb=document.createElement('button');Lb.textContent='<';Lb.onclick=function(){if(G>1){G--;U();}};Lb.style.margin='2px';P.appendChild(Lb);
var Rb=document.createElement('button');Rb.textContent='>';Rb.onclick=function(){if(G<M){G++;U();}};Rb.style.margin='2px';P.appendChild(Rb);
var Ni=document.createElement('input');Ni.type='number';Ni.min=1;Ni.max=M;Ni.value=G;
Ni.style.cssText='width:40px;font-size:9pt;text-align:center;';Ni.onchange=function(){var V=parseInt(Ni.value);if(V>=1&&V<=M){G=V;U();}};P.appendChild(Ni);
P.style.display='block';}else{P.style.display='none';}}
S.addEventListener('input',function(){var Q=S.value.toLowerCase();var A=F(),V=0;
A.forEach(function(r){var m=Q==''||Array.from(r.cells).some(function(c){return c.textContent.toLowerCase().includes(Q);});
r.style.display=m?'':'none';if(m)V++;});
T.forEach(function(t){var vr=Array.from(t.querySelectorAll('tbody tr')).some(function(r){return r.style.display!='none';});
var cap=t.previousElementSibling;if(cap&&cap.tagName=='DIV'&&cap.textContent.match(/^JENIS/))cap.style.display=vr?'':'none';var tipe=cap&&cap.previousElementSibling;if(tipe&&tipe.tagName=='DIV'&&tipe.textContent.match(/^TIPE/))tipe.style.display=vr?'':'none';
var grp=t.parentNode;if(grp&&grp.tagName=='DIV'&&grp.style.marginTop)grp.style.display=vr?'':'none';
var th=t.querySelector('thead');if(th)th.style.display=vr?'':'none';});
if(Q==''){U();}else{P.innerHTML=''+V+' baris';}});
var E=document.createElement('button');E.className='ctrl';E.textContent='CSV';E.style.cssText='margin-top:8px;padding:4px 12px;font-size:9pt;cursor:pointer;';
E.onclick=function(){var D=[],RI=1;T.forEach(function(t){Array.from(t.querySelectorAll('th')).forEach(function(th,i){if(!D[0])D[0]=[];D[0][i]=th.textContent.replace(/[\^v]/g,'').trim();});
t.querySelectorAll('tbody tr').forEach(function(tr){Array.from(tr.cells).forEach(function(td,i){if(!D[RI])D[RI]=[];D[RI][i]=td.textContent.trim();});RI++;});});
var BOM=String.fromCharCode(0xFEFF);var C=BOM+'sep=;'+String.fromCharCode(10)+D.map(function(r){return r.map(function(v,i){var x=v.trim();if(i>0&&x&&/^[0-9.,]+${'$'}/.test(x)){x=x.replace(/\./g,'');x=x.replace(',','.');}return '"'+x.replace(/"/g,'""')+'"';}).join(';');}).join(String.fromCharCode(10));
var BLOB=new Blob([C],{type:'text/csv;charset=utf-8'});var A=document.createElement('a');
A.href=URL.createObjectURL(BLOB);A.download='Laporan.csv';A.click();};
var PAP=document.querySelector('.paper');if(PAP){try{var SUB=PAP.querySelector('.subtitle');if(SUB){SUB.parentNode.insertBefore(B,SUB.nextSibling);}else{var FT=PAP.querySelector('table');if(FT)PAP.insertBefore(B,FT);else PAP.appendChild(B);}}catch(e){PAP.appendChild(B);}
var PAP2=document.querySelector('.paper');if(PAP2){var WR=document.createElement('div');WR.className='ctrl';WR.style.cssText='max-width:216mm;margin:4px auto;background:#f0f0f0;border:1px solid #ddd;border-radius:4px;padding:4px 8px;display:flex;align-items:center;justify-content:space-between;';
WR.appendChild(P);WR.appendChild(E);PAP2.parentNode.insertBefore(WR,PAP2.nextSibling);}}
U();
window.onbeforeprint=function(){Array.from(document.querySelectorAll('table')).forEach(function(t){
Array.from(t.querySelectorAll('tbody tr')).forEach(function(r){r.style.display='';});});};
document.querySelectorAll('th').forEach(function(th){var i=th.cellIndex;th.style.cursor='pointer';th.title='Urutkan';
th.addEventListener('click',function(){
var TB=th.closest('table').querySelector('tbody'),RA=Array.from(TB.querySelectorAll('tr'));
var ASC=th.dataset.sort!='asc';th.dataset.sort=ASC?'asc':'desc';
document.querySelectorAll('th').forEach(function(h){if(h!=th)delete h.dataset.sort;});
var ICON=ASC?' ^':' v';th.textContent=th.textContent.replace(/[\^v]/g,'')+ICON;
RA.sort(function(a,b){var VA=a.cells[i].textContent.trim(),VB=b.cells[i].textContent.trim();
var NA=parseFloat(VA.replace(/\./g,'').replace(/,/g,'')),NB=parseFloat(VB.replace(/\./g,'').replace(/,/g,''));
if(!isNaN(NA)&&!isNaN(NB))return ASC?NA-NB:NB-NA;return ASC?VA.localeCompare(VB):VB.localeCompare(VA);});
RA.forEach(function(r){TB.appendChild(r);});U();});});
});
</script>""")
    // In the script's CSV export, header cells from every table fill row 0, and the file starts
    // with a byte-order mark and a "sep=;" line. A cell after the first column that contains only
    // digits, dots and commas has its dots removed and its first comma changed to a dot, so
    // "1.234,50" is exported as "1234.50". When a column is sorted, dots and commas are both
    // stripped before parseFloat, so "1.234" compares as 1234. If either value fails to parse, the
    // two cells are compared as text with localeCompare.
    append("</body></html>")
}

/**
 * & must be replaced first; otherwise the &lt; and similar entities produced by the later
 * replacements would become &amp;lt;.
 */
fun escHtml(s: String): String = s
    .replace("&", "&amp;")
    .replace("<", "&lt;")
    .replace(">", "&gt;")
    .replace("\"", "&quot;")
