// Cube model of src/main/assets/js/cube.js (shared by the WebView pages).
const test = require('node:test');
const assert = require('node:assert');
const fs = require('node:fs');
const path = require('node:path');
const vm = require('node:vm');

const ctx = {};
vm.runInNewContext(fs.readFileSync(path.join(__dirname, '../../main/assets/js/cube.js'), 'utf8'), ctx);
const {Cube, TwistQueue, parse, invert} = ctx.CubeLib;
const at = (n, name) => 'UFDRBL'.indexOf(name[0]) * n * n + +name.slice(1); // 'B6' -> index
const numbered = (n) => { const c = new Cube(n); c.s = c.s.map((_, k) => k); return c; };

test('a move then its inverse, and four quarter turns, give the start back', () => {
  for (const n of [2, 3]) for (const m of 'URFDLB') {
    const c = numbered(n), start = c.s.join();
    c.apply(m);
    assert.notStrictEqual(c.s.join(), start, m);
    c.apply(m.toLowerCase());
    assert.strictEqual(c.s.join(), start, m + m.toLowerCase());
    c.apply(m + m + m + m);
    assert.strictEqual(c.s.join(), start, m + ' x4');
  }
});

test('a random scramble undone by invert() is solved', () => {
  for (const n of [2, 3]) {
    let s = '';
    for (let i = 0; i < 40; i++) s += 'URFDLBurfdlb'[Math.floor(Math.random() * 12)];
    const c = new Cube(n);
    c.apply(s);
    c.apply(invert(s));
    assert.ok(c.isSolved(), s);
  }
});

test('2x2 moves match PocketCubeSolver.rotation_matrix (new[i] = old[row[i]])', () => {
  const rows = {
    F: 'U0 U1 L3 L1 F2 F0 F3 F1 R2 R0 D2 D3 U2 R1 U3 R3 B0 B1 B2 B3 L0 D0 L2 D1',
    R: 'U0 F1 U2 F3 F0 D1 F2 D3 D0 B2 D2 B0 R2 R0 R3 R1 U3 B1 U1 B3 L0 L1 L2 L3',
    U: 'U2 U0 U3 U1 R0 R1 F2 F3 D0 D1 D2 D3 B0 B1 R2 R3 L0 L1 B2 B3 F0 F1 L2 L3'};
  for (const m in rows) {
    const c = numbered(2);
    c.apply(m);
    assert.deepStrictEqual(Array.from(c.s), rows[m].split(' ').map((x) => at(2, x)), m);
  }
});

test('3x3 moves carry a sticker to the right place', () => {
  for (const [m, from, to] of [['R', 'U2', 'B6'], ['L', 'U0', 'F0'], ['D', 'F6', 'R6'],
    ['B', 'U0', 'L6'], ['U', 'F0', 'L0'], ['F', 'U6', 'R0'], ['r', 'B6', 'U2']]) {
    const c = numbered(3);
    c.apply(m);
    assert.strictEqual(c.s[at(3, to)], at(3, from), m + ': ' + from + ' -> ' + to);
  }
});

test('notation and the twist queue', () => {
  assert.strictEqual(parse("R2 F' u").join(''), 'RRfu');
  assert.strictEqual(invert('RRfU'), 'uFrr');
  const c = new Cube(3);
  const q = new TwistQueue(c);
  let idle = 0;
  q.onIdle = () => idle++;
  q.add('RUru'.repeat(6)); // period 0: played at once; the sexy move has order 6
  assert.ok(c.isSolved());
  q.add('F');
  assert.ok(!c.isSolved());
  assert.strictEqual(idle, 2);
});
