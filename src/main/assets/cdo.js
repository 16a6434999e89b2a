/* CodingOne: the page side of the bridge. The app adds the object "cdo" (CodingoneActionHelper) to
 * each page, sends this file when the page has loaded, and answers through the functions below.
 * Events a page may listen for with CodingOne.on(name, fn) (they are also sent to document):
 *   cdo_init, resume, pause, cdo_keyboard, cdo_longpress, cdo_lbs, cdo_refresh (the page was
 *   pulled down: answer with cdo.refreshOK() when done), cdo_chatres, cdo_recordvoice. */
(function () {
  if (window.CodingOne && window.CodingOne.bridge) return;
  var seq = 0, waits = {}, handlers = {};
  function decode(s) {
    try { return decodeURIComponent(escape(atob(s))); } catch (e) { return s; }
  }
  var C = window.CodingOne = {
    bridge: window.cdo,
    onCallback: null,
    /* calls a bridge method; when fn is given a message key is added as the last argument */
    call: function (name, args, fn) {
      args = args || [];
      if (fn) { var k = 'm' + (++seq); waits[k] = fn; args = args.concat([k]); }
      return window.cdo[name].apply(window.cdo, args);
    },
    on: function (name, fn) { (handlers[name] = handlers[name] || []).push(fn); },
    init: function () { C.trigger('cdo_init'); },
    fireMessage: function (k, data, raw) {
      if (waits[k]) waits[k](raw ? data : decode(data));
    },
    fireCallback: function (data, raw, prefix) {
      if (!C.onCallback) return;
      if (!raw) data = decode(data);
      else if (prefix) data = data instanceof Array ? data.map(function (d) { return prefix + d; }) : prefix + data;
      C.onCallback(data);
    },
    trigger: function (name, data) {
      (handlers[name] || []).forEach(function (fn) { fn(data); });
      var ev = document.createEvent('Event'); ev.initEvent(name, true, true); ev.data = data;
      document.dispatchEvent(ev);
    },
    evaljs: function (code) { eval(decode(code)); },
    initdataFunBack: function (w, h, session) {
      C.width = w; C.height = h; C.session = session; C.trigger('cdo_initdata', {width: w, height: h, session: session});
    },
    fireChatRes: function (res) { C.trigger('cdo_chatres', res); },
    fireRecordVoice: function (data, seconds) { C.trigger('cdo_recordvoice', {data: data, timelen: seconds}); }
  };
})();
