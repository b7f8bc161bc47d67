(function () {
  function allow() {
    var frames = document.querySelectorAll('iframe');
    for (var i = 0; i < frames.length; i++) {
      var f = frames[i];
      f.setAttribute('allowfullscreen', '');
      var a = f.getAttribute('allow') || '';
      if (a.indexOf('fullscreen') < 0) f.setAttribute('allow', a ? a + '; fullscreen' : 'fullscreen');
    }
  }
  if (document.readyState === 'loading') document.addEventListener('DOMContentLoaded', allow);
  else allow();
})();
