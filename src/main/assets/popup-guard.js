(function () {
  if (window.__tbcplPopupGuard) return;
  window.__tbcplPopupGuard = 1;
  var lastGesture = 0;
  ['click', 'touchend', 'keydown'].forEach(function (type) {
    window.addEventListener(type, function () { lastGesture = Date.now(); }, true);
  });
  var open = window.open;
  window.open = function (url) {
    if (Date.now() - lastGesture < 1000) return open.apply(window, arguments);
    var target = url ? new URL(url, location.href).href : '';
    window.webkit.messageHandlers.tbcplBlock.postMessage({type: 'popup', url: target, message: 'Blocked pop-up' + (target ? ' to ' + new URL(target).hostname : '')});
    return null;
  };
})();
