(function () {
  var hosts = window.__tbcplHiddenHosts || [];
  function hidden(href) {
    var host;
    try { host = new URL(href, location.href).hostname.toLowerCase(); } catch (e) { return false; }
    return hosts.some(function (h) { return host === h || host.endsWith('.' + h); });
  }
  function filter() {
    var links = document.querySelectorAll('a[href]');
    for (var i = 0; i < links.length; i++) {
      if (hidden(links[i].getAttribute('href'))) links[i].style.display = 'none';
    }
  }
  function start() {
    filter();
    new MutationObserver(filter).observe(document.documentElement, {childList: true, subtree: true});
  }
  if (document.readyState === 'loading') document.addEventListener('DOMContentLoaded', start);
  else start();
})();
