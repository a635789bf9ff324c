/* Cube model, twist queue and flat net shared by the WebView pages.
 * Stickers: 6*n*n labels, faces in U F D R B L order, each face row by row as seen from
 * outside (U's top row at B, side faces with U on top, D's top row at F); a label is the index
 * of the face whose colour the sticker has. Moves: U R F D L B, one letter a clockwise quarter
 * turn seen from that face, lowercase anticlockwise ("RR" half turn; "R2" and "R'" also read). */
(function (g) {
  var FACES = 'UFDRBL';
  var NORMAL = {U: [0, 1, 0], F: [0, 0, 1], D: [0, -1, 0], R: [1, 0, 0], B: [0, 0, -1], L: [-1, 0, 0]};
  var RIGHT = {U: [1, 0, 0], F: [1, 0, 0], D: [1, 0, 0], R: [0, 0, -1], B: [-1, 0, 0], L: [0, 0, 1]};
  var DOWN = {U: [0, 0, 1], F: [0, -1, 0], D: [0, 0, -1], R: [0, -1, 0], B: [0, -1, 0], L: [0, -1, 0]};

  function dot(a, b) { return a[0] * b[0] + a[1] * b[1] + a[2] * b[2]; }

  // Sticker k's position: cubies at -(n-1), ..., n-1 in steps of 2, stickers on the planes at +-n.
  function positions(n) {
    var p = [];
    for (var f = 0; f < 6; f++) {
      var F = FACES[f], N = NORMAL[F], R = RIGHT[F], D = DOWN[F];
      for (var i = 0; i < n; i++) for (var j = 0; j < n; j++) {
        var a = 2 * j - n + 1, b = 2 * i - n + 1;
        p.push([n * N[0] + a * R[0] + b * D[0], n * N[1] + a * R[1] + b * D[1], n * N[2] + a * R[2] + b * D[2]]);
      }
    }
    return p;
  }

  // perm[F][k] = where sticker k goes on a clockwise quarter turn of face F.
  function permutations(n) {
    var p = positions(n), where = {}, perm = {}, k;
    for (k = 0; k < p.length; k++) where[p[k].join()] = k;
    for (var f = 0; f < 6; f++) {
      var F = FACES[f], a = NORMAL[F], m = [];
      for (k = 0; k < p.length; k++) {
        var v = p[k], d = dot(a, v);
        if (d < n - 1) { m.push(k); continue; }
        // clockwise seen from the face = -90 degrees about its normal: v' = a(a.v) - a x v
        var c = [a[1] * v[2] - a[2] * v[1], a[2] * v[0] - a[0] * v[2], a[0] * v[1] - a[1] * v[0]];
        m.push(where[[a[0] * d - c[0], a[1] * d - c[1], a[2] * d - c[2]].join()]);
      }
      perm[F] = m;
    }
    return perm;
  }

  // "RRf" -> ['R','R','f']; "R2 F'" -> ['R','R','f']; other characters are skipped.
  function parse(moves) {
    var out = [], s = String(moves || '');
    for (var i = 0; i < s.length; i++) {
      var c = s[i];
      if ('URFDLBurfdlb'.indexOf(c) < 0) continue;
      if (s[i + 1] === '2') out.push(c);
      else if (s[i + 1] === "'") c = c === c.toUpperCase() ? c.toLowerCase() : c.toUpperCase();
      out.push(c);
    }
    return out;
  }

  function invert(moves) {
    return parse(moves).reverse().map(function (c) {
      return c === c.toUpperCase() ? c.toLowerCase() : c.toUpperCase();
    }).join('');
  }

  function Cube(n) {
    this.n = n;
    this.perm = permutations(n);
    this.reset();
  }
  Cube.prototype.reset = function () {
    this.s = [];
    for (var k = 0; k < 6 * this.n * this.n; k++) this.s.push(Math.floor(k / (this.n * this.n)));
  };
  Cube.prototype.turn = function (c) {
    var m = this.perm[c.toUpperCase()];
    for (var t = c === c.toUpperCase() ? 1 : 3; t > 0; t--) {
      var s = this.s.slice();
      for (var k = 0; k < s.length; k++) this.s[m[k]] = s[k];
    }
  };
  Cube.prototype.apply = function (moves) {
    var self = this;
    parse(moves).forEach(function (c) { self.turn(c); });
  };
  Cube.prototype.isSolved = function () {
    var nn = this.n * this.n;
    for (var k = 0; k < this.s.length; k++) if (this.s[k] !== this.s[k - k % nn]) return false;
    return true;
  };

  // Plays moves one at a time, `period` ms apart (0: all at once); draw() after each step,
  // onIdle() when the queue runs empty; a move waits while gate() is false.
  function TwistQueue(cube, draw) {
    this.cube = cube;
    this.draw = draw || function () {};
    this.q = [];
    this.period = 0;
    this.timer = null;
    this.gate = function () { return true; };
    this.onIdle = null;
  }
  TwistQueue.prototype.add = function (moves) {
    this.q = this.q.concat(parse(moves));
    this.run();
  };
  TwistQueue.prototype.clear = function () {
    clearTimeout(this.timer);
    this.timer = null;
    this.q = [];
  };
  TwistQueue.prototype.run = function () {
    var self = this;
    if (this.timer || !this.q.length) return;
    if (!this.period && this.gate()) {
      while (this.q.length) this.cube.turn(this.q.shift());
      this.draw(null);
      if (this.onIdle) this.onIdle();
      return;
    }
    this.timer = setTimeout(function () {
      self.timer = null;
      if (!self.gate()) return self.run();
      var c = self.q.shift();
      self.cube.turn(c);
      self.draw(c);
      if (self.q.length) self.run();
      else if (self.onIdle) self.onIdle();
    }, this.period || 100);
  };

  // Flat net: U above F; L F R B in a row; D below F; it fills el's width (4:3).
  // faces[F] is the face's element, cells[k] the element of sticker k (none when n is 0);
  // onTap(F, k) gets the tapped face and sticker (k = -1 off the stickers).
  var NET = {U: [1, 0], L: [0, 1], F: [1, 1], R: [2, 1], B: [3, 1], D: [1, 2]};
  function Net(el, n, onTap) {
    this.faces = {};
    this.cells = [];
    el.innerHTML = '';
    el.style.cssText += ';position:relative;height:0;padding-bottom:75%';
    for (var f = 0; f < 6; f++) {
      var F = FACES[f], d = document.createElement('div');
      d.className = 'face';
      d.style.cssText = 'position:absolute;box-sizing:border-box;background-size:100% 100%;' +
        'width:25%;height:33.33%;left:' + NET[F][0] * 25 + '%;top:' + NET[F][1] * 33.33 + '%';
      for (var k = 0; k < n * n; k++) {
        var c = document.createElement('div');
        c.style.cssText = 'float:left;box-sizing:border-box;border:1px solid #222;' +
          'width:' + 100 / n + '%;height:' + 100 / n + '%';
        c.setAttribute('data-k', f * n * n + k);
        d.appendChild(c);
        this.cells.push(c);
      }
      if (onTap) d.onclick = (function (F) {
        return function (e) {
          var k = e.target.getAttribute('data-k');
          onTap(F, k === null ? -1 : +k);
        };
      })(F);
      el.appendChild(d);
      this.faces[F] = d;
    }
  }
  // Shows a picture file (absolute path or URL) on face F, or clears it when path is empty.
  var shots = 0;
  Net.prototype.photo = function (F, path) {
    var f = this.faces[F];
    if (!f) return false;
    f.style.backgroundImage = path ? 'url("' + encodeURI(path).replace(/"/g, '%22') + '?' + (++shots) + '")' : '';
    f.className = (path ? 'face photo' : 'face') + (/ now/.test(f.className) ? ' now' : '');
    return true;
  };
  Net.prototype.paint = function (labels, colors) {
    for (var k = 0; k < this.cells.length; k++) this.cells[k].style.background = colors[labels[k]];
  };

  // Calls the app: it intercepts navigation to js://... ; calls are spaced so none is lost.
  var sendAt = 0;
  function send(url) {
    var now = Date.now(), at = Math.max(now, sendAt);
    sendAt = at + 150;
    setTimeout(function () { g.location.href = url; }, at - now);
  }

  g.CubeLib = {FACES: FACES, Cube: Cube, TwistQueue: TwistQueue, Net: Net, parse: parse, invert: invert, send: send,
    // default colours by label (U F D R B L)
    COLORS: ['#ffffff', '#00a651', '#ffd500', '#d7261e', '#0051ba', '#ff7f00']};
})(this);
