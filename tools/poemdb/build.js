// Builds shici.db (全唐诗), quansongci.db (全宋词) and quantangshi_psy/_clzy.index from the npm package
// chinese-poetry (MIT). Run in a scratch folder outside the repo:
//   npm install chinese-poetry@2.0.1 opencc-js@1.4.2 sql.js@1.17.0 && node <repo>/tools/poemdb/build.js [--index]
// --index only rebuilds the two index files from shici.db and yunbiao.db.
'use strict';
const fs = require('fs'), path = require('path');
const req = require('module').createRequire(path.join(process.cwd(), 'x.js'));
const OUT = path.join(__dirname, '../../src/main/assets/');
const SRC = path.join(path.dirname(req.resolve('chinese-poetry/package.json')), 'dist/');

function load(dir, re) {
	const files = fs.readdirSync(SRC + dir).filter(f => re.test(f)).sort((a, b) => a.match(/\d+/)[0] - b.match(/\d+/)[0]);
	return [].concat(...files.map(f => JSON.parse(fs.readFileSync(SRC + dir + '/' + f))));
}

// Drops notes in （…） and 〖…〗, marks unwritable characters as □, keeps Hanzi with ，。、 as the only marks.
function clean(s) {
	let t;
	do { t = s; s = s.replace(/（[^（）]*）|\([^()]*\)|〖[^〖〗]*〗/g, ''); } while (s !== t);
	s = s.replace(/[（(〖].*$/, '').replace(/\{[^{}]*\}|[\u2ff0-\u2ffb]../g, '□').replace(/[○●]/g, '□');
	s = s.replace(/[？！]/g, '。').replace(/[；：*]/g, '，').replace(/[「」『』《》〈〉“”〔〕\[\]）)〗…·\/\-\s]/g, '');
	s = s.replace(/[^\u3400-\u9fff\uf900-\ufaff\u{20000}-\u{3ffff}□，。、]/gu, '□');
	s = s.replace(/([，。、])[，。、]+/g, '$1').replace(/^[，。、]+/, '').replace(/[，、]$/, '');
	return s && !s.endsWith('。') ? s + '。' : s;
}

function ticai(shi) {
	const n = shi.split(/[，。]/).filter(l => l).map(l => [...l].length);
	const k = n[0];
	if (!n.every(x => x === k)) return '杂言';
	const name = { 4: '四言', 5: '五言', 6: '六言', 7: '七言' }[k];
	if (!name) return '杂言';
	if (k === 5 || k === 7) return name + (n.length === 4 ? '绝句' : n.length === 8 ? '律诗' : '古诗');
	return name + '诗';
}

function writeDb(SQL, file, niandai, rows) {
	const db = new SQL.Database();
	db.run('CREATE TABLE shici_table (ID INTEGER PRIMARY KEY, ticai TEXT, biaoti TEXT, niandai TEXT, zuozhe TEXT, shi TEXT, shilength INTEGER)');
	const st = db.prepare('INSERT INTO shici_table (ticai,biaoti,niandai,zuozhe,shi,shilength) VALUES (?,?,?,?,?,?)');
	db.run('BEGIN');
	for (const r of rows) st.run([r.ticai, r.biaoti, niandai, r.zuozhe, r.shi, r.shi.length]);
	db.run('COMMIT');
	st.free();
	db.run('CREATE INDEX idx_ticai_len ON shici_table (ticai, shilength)');
	db.run('CREATE INDEX idx_shilength ON shici_table (shilength)');
	db.run('CREATE INDEX idx_zuozhe ON shici_table (zuozhe)');
	db.run('CREATE INDEX idx_niandai ON shici_table (niandai)');
	db.run('PRAGMA user_version = 1');
	db.run('VACUUM');
	fs.writeFileSync(OUT + file, db.export());
	console.log(file, rows.length, 'rows', fs.statSync(OUT + file).size, 'bytes');
	db.close();
}

// Records of (uint32 row, uint32 n, n × uint32 ID), little-endian; row = 0-based row of the rhyme table.
function writeIndex(SQL) {
	const yb = new SQL.Database(fs.readFileSync(OUT + 'yunbiao.db'));
	const shici = new SQL.Database(fs.readFileSync(OUT + 'shici.db'));
	const poems = shici.exec('SELECT ID, shi FROM shici_table ORDER BY ID')[0].values;
	for (const [table, file] of [['pingshuiyun_table', 'quantangshi_psy.index'], ['cilinzhengyun_table', 'quantangshi_clzy.index']]) {
		const contents = yb.exec('SELECT contents FROM ' + table + ' ORDER BY ID')[0].values.map(v => v[0] || '');
		const groups = contents.map(() => []), row = new Map();
		for (const [id, shi] of poems) {
			const line = shi.split(/[，。、]/).filter(l => l)[1] || '';
			const ch = [...line].reverse().find(c => c.codePointAt(0) >= 0x4e00 && c.codePointAt(0) <= 0x29fa5);
			if (!ch) continue;
			if (!row.has(ch)) row.set(ch, contents.findIndex(c => c.includes(ch)));
			if (row.get(ch) >= 0) groups[row.get(ch)].push(id);
		}
		const words = [];
		groups.forEach((ids, r) => words.push(r, ids.length, ...ids));
		const buf = Buffer.alloc(words.length * 4);
		words.forEach((w, i) => buf.writeUInt32LE(w, i * 4));
		fs.writeFileSync(OUT + file, buf);
		console.log(file, groups.filter(g => g.length).length, 'rows', groups.reduce((a, g) => a + g.length, 0), 'ids', buf.length, 'bytes');
	}
}

req('sql.js')().then(SQL => {
	if (!process.argv.includes('--index')) {
		const t2s = req('opencc-js').Converter({ from: 't', to: 'cn' });
		const tang = load('quantangshi', /^poet\.tang\.\d+\.json$/).map(p => {
			const shi = clean(t2s(p.paragraphs.join('')));
			return { ticai: ticai(shi), biaoti: t2s(p.title), zuozhe: t2s(p.author), shi };
		}).filter(r => /[\u4e00-\u9fa5]/.test(r.shi) && !/^(前言|后记|自序)$|考释/.test(r.biaoti));
		writeDb(SQL, 'shici.db', '唐', tang);
		const ci = load('songci', /^ci\.song\.\d+\.json$/).map(p => {
			const shi = clean(p.paragraphs.join(''));
			return { ticai: p.rhythmic, biaoti: p.rhythmic, zuozhe: p.author, shi };
		}).filter(r => /[\u4e00-\u9fa5]/.test(r.shi));
		writeDb(SQL, 'quansongci.db', '宋', ci);
	}
	if (fs.existsSync(OUT + 'yunbiao.db')) writeIndex(SQL);
	else console.log('no yunbiao.db: index files not built');
});
