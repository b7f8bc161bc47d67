(function () {
  function check() {
    var metas = document.querySelectorAll('meta[name="rating"], meta[name="RATING"]');
    for (var i = 0; i < metas.length; i++) {
      var rating = (metas[i].getAttribute('content') || '').toLowerCase();
      if (rating.indexOf('adult') >= 0 || rating.indexOf('rta-5042') >= 0 || rating === 'mature') {
        window.webkit.messageHandlers.tbcplAdult.postMessage({url: location.href});
        return;
      }
    }
  }
  if (document.readyState === 'loading') document.addEventListener('DOMContentLoaded', check);
  else check();
})();
