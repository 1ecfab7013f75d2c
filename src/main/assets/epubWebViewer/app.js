// The viewer page: epub.js renders the book from the content origin; events go to the bridge "App".
var book = null, rendition = null, currentLocation = null;
var THEMES = {
  light: { body: { background: "#ffffff", color: "#222222" } },
  yellowing: { body: { background: "#f8f1e3", color: "#3b3024" } },
  gray: { body: { background: "#5a5a5c", color: "#eeeeee" } },
  dark: { body: { background: "#121212", color: "#cccccc" } }
};
window.direction = "ltr";
window.epubLayout = "reflowable";

function send(name, obj) { try { App[name](JSON.stringify(obj || {})); } catch (e) { console.log(e); } }
function loading(on) {
  document.getElementById("loading").style.display = on ? "block" : "none";
  send("loadingStateChanged", { isLoading: on });
}

function open(opfUrl, cfi, mode, theme) {
  loading(true);
  book = ePub(opfUrl);
  rendition = book.renderTo("viewer", { width: "100%", height: "100%", spread: "none" });
  for (var name in THEMES) rendition.themes.register(name, THEMES[name]);
  var faces = window.__tclCustomFontFaces || [];
  window.__tclCustomFontFacesAccepted = faces.length;
  rendition.hooks.content.register(function (contents) {
    var css = faces.map(function (f) {
      return "@font-face{font-family:'" + f.family + "';src:url('" + f.src + "');font-weight:" + f.weight + ";font-style:" + f.style + ";}";
    }).join("");
    if (css) { var st = contents.document.createElement("style"); st.textContent = css; contents.document.head.appendChild(st); }
  });
  var t = window.initialTypography;
  if (t) setPage(theme, t.family, t.size, t.lineHeight); else if (theme) setTheme(theme);
  book.loaded.metadata.then(function (meta) {
    window.direction = book.package.metadata.direction || book.spine.direction || "ltr";
    window.epubLayout = book.package.metadata.layout || "reflowable";
    send("bookReady", {
      title: meta.title || "", publisher: meta.publisher || "", creator: meta.creator || "",
      layout: window.epubLayout, direction: window.direction
    });
  });
  rendition.on("relocated", function (location) {
    currentLocation = location;
    var item = book.navigation && book.spine.get(location.start.href);
    var chapter = "", href = location.start.href;
    if (book.navigation) {
      var nav = book.navigation.get(href);
      if (nav) chapter = nav.label.trim();
    }
    var pct = book.locations.length() ? book.locations.percentageFromCfi(location.start.cfi) : -1;
    send("relocated", {
      percentage: pct, chapter: chapter, chapterHref: href,
      displayedPage: location.start.displayed.page, displayedTotal: location.start.displayed.total
    });
    send("locationChanged", { cfiStart: location.start.cfi, cfiEnd: location.end.cfi });
  });
  rendition.on("rendered", function (section, view) {
    var doc = view.document;
    doc.addEventListener("click", function (ev) {
      var el = ev.target;
      if (el && el.tagName && el.tagName.toLowerCase() === "img") {
        send("clickImage", { imageHref: el.getAttribute("src") || "", fullUrl: el.src || "" });
      } else if (el && el.closest && el.closest("a")) {
        App.linkTapped();
      }
    });
  });
  rendition.display(cfi || undefined).then(function () {
    loading(false);
    send("initialRestoreFinished", { restoreReason: window.initialRestoreReason || "open", targetCfi: cfi || "" });
    return book.locations.generate(1200);
  }).then(function () {
    if (currentLocation) rendition.reportLocation();
  });
}

function setTheme(theme) {
  document.body.className = theme;
  if (rendition) rendition.themes.select(theme);
}

function setPage(theme, family, size, lineHeight) {
  setTheme(theme);
  if (!rendition) return;
  rendition.themes.font(family);
  rendition.themes.fontSize(size);
  rendition.themes.override("line-height", lineHeight);
}

function prev() { if (rendition) rendition.prev(); }
function next() { if (rendition) rendition.next(); }
function go(target) { if (rendition) rendition.display(target); }
function goPercentage(p) { if (book && book.locations.length()) go(book.locations.cfiFromPercentage(p)); }

function getToc() {
  if (!book) return;
  book.loaded.navigation.then(function (nav) {
    var out = [];
    (function walk(items, level) {
      items.forEach(function (i) { out.push({ label: i.label.trim(), href: i.href, level: level }); if (i.subitems) walk(i.subitems, level + 1); });
    })(nav.toc, 0);
    send("gotToc", { result: out });
  });
}

function search(query) {
  if (!book) return;
  Promise.all(book.spine.spineItems.map(function (item) {
    return item.load(book.load.bind(book)).then(function () { var r = item.find(query); item.unload(); return r; });
  })).then(function (lists) {
    send("gotSearchResult", { result: [].concat.apply([], lists) });
  });
}

// The chapter (spine position) and the section (first step in the chapter) a bookmark's CFI names.
function parseCfi(cfi) {
  var c = new ePub.CFI(cfi);
  return { chapter: c.spinePos, section: c.path.steps.length ? c.path.steps[0].index : 0 };
}
function getCurrentLocationSafe() { return rendition ? rendition.currentLocation() : null; }
function getLocationCfiBounds(location) { return { lower: location.start.cfi, upper: location.end.cfi }; }
function compareCfi(a, b) { return new ePub.CFI().compare(a, b); }

function getBookmarkSnippets(cfis) {
  var out = {};
  Promise.all(cfis.map(function (cfi) {
    return book.getRange(cfi).then(function (range) { out[cfi] = range ? range.toString().substring(0, 80) : ""; }, function () {});
  })).then(function () { send("gotBookmarkSnippets", out); });
}

function getCurrentPageContent() {
  var loc = getCurrentLocationSafe();
  if (!loc) return;
  book.getRange(loc.start.cfi).then(function (range) { send("pageContent", { text: range ? range.toString() : "" }); });
}
