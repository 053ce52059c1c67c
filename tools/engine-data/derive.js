// Derives zxsc_tsc.dat and zxsc_words.info from the npm packages chinese-poetry (Tang poems, Song ci)
// and opencc-js (installed outside the repo): node derive.js <chinese-poetry/dist> <out dir>. zxsc_zidist.dat is hand-written.
const fs = require('fs'), path = require('path');
const t2s = require('opencc-js').Converter({ from: 't', to: 'cn' });
const [src, out] = process.argv.slice(2);
const NCHAR = 1500, NTSC = 5, NWORD = 800, NREL = 4, NDUI = 4;
const poems = [];
const load = (dir, re, conv) => fs.readdirSync(path.join(src, dir)).filter(f => re.test(f)).forEach(f =>
	JSON.parse(fs.readFileSync(path.join(src, dir, f), 'utf8')).forEach(p => {
		const t = (p.paragraphs || []).join('');
		poems.push((conv ? t2s(t) : t).split(/[，。！？；、：]/).filter(s => /^[\u4e00-\u9fff]+$/.test(s)));
	}));
load('quantangshi', /^poet\.tang\.\d+\.json$/, true);
load('songci', /^ci\.song\.\d+\.json$/, false);
const inc = (m, k, n = 1) => m.set(k, (m.get(k) || 0) + n);
const top = (m, n) => [...m].sort((a, b) => b[1] - a[1] || (a[0] < b[0] ? -1 : 1)).slice(0, n).map(e => e[0]);
// word slots of a regular line: 2+2+1 / 2+1+2 for five characters, 2+2+3 for seven
const slots = s => s.length == 5 ? [0, 2, 3] : s.length == 7 ? [0, 2, 4, 5] : [];
const words = s => slots(s).map(i => s.substr(i, 2));
const chars = new Map(), bi = new Map();
poems.forEach(lines => lines.forEach(s => { for (const c of s) inc(chars, c); words(s).forEach(w => inc(bi, w)); }));
const wl = top(bi, NWORD), wset = new Set(wl), voc = new Set(top(bi, 3000)), co = new Map();
const inc2 = (w, x) => { if (wset.has(w) && w != x) { if (!co.has(w)) co.set(w, new Map()); inc(co.get(w), x); } };
for (const lines of poems) {
	const n = lines.length, lv = n >= 8 && n % 2 == 0 && lines.every(s => s.length == lines[0].length);
	for (let i = 0; i + 1 < n; i += 2) {
		const a = words(lines[i]), b = words(lines[i + 1]);
		if (lv && i > 0 && i < n - 2 && a.length && a.length == b.length)
			a.forEach((w, k) => { inc2(w, '=' + b[k]); inc2(b[k], '=' + w); });
		const ws = [...new Set(a.concat(b))];
		ws.forEach(x => ws.forEach(y => inc2(x, y)));
	}
}
const by = new Map(), tsc = [];
for (const [w, n] of bi) new Set(w).forEach(c => { if (!by.has(c)) by.set(c, new Map()); by.get(c).set(w.split(c).join('~'), n); });
for (const c of top(chars, NCHAR)) if (by.has(c)) tsc.push(c + '\t' + top(by.get(c), NTSC).join(';'));
const stop = /[不莫是之未曾最才正都总往常将定须然自直为何一二三四五六七八九十百千万无有]/;
const best = (w, dui, n) => {
	const r = new Map();
	for (const [k, c] of co.get(w) || []) if (c >= 2 && (k[0] == '=') == dui && (dui || voc.has(k) && !stop.test(k) && !/(.).*\1/.test(w + k)))
		r.set(k.replace('=', ''), dui ? c : c / Math.sqrt(bi.get(k) || 1));
	return top(r, n).join(';');
};
const info = wl.map(w => w + '\t' + best(w, false, NREL) + '\t' + best(w, true, NDUI));
fs.writeFileSync(path.join(out, 'zxsc_tsc.dat'), tsc.sort().join('\n') + '\n');
fs.writeFileSync(path.join(out, 'zxsc_words.info'), info.sort().join('\n') + '\n');
