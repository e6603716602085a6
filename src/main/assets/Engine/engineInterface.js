/*
 * Page engine of the epub reader. EpubEngine.preProcess links this file (and kitabooHighlight.js)
 * into every chapter. The reader (PlayerActivity, EpubWebView) calls the global functions below;
 * the page answers through the "android" object (PullToRefreshWebView2's bridge, the OnPagination
 * methods).
 *
 * Positions: every word of the chapter is wrapped in <span class="kbw" id="kbw<n>"> (n from 0, in
 * document order), so a word id names the same place in the chapter in every layout. The
 * "last visited page" and bookmark paths sent to the reader are word ids.
 *
 * Layouts: vertical (the chapter scrolls) or horizontal (the chapter is cut into screen-wide
 * columns, one page each). The reader tells which with the isHr arguments.
 */
var Kitaboo = {
    words: [],
    isHr: false,
    isFixed: false,
    page: 0,
    pageWidth: 0,
    lastVisitedAnchor: null,
    bookmarks: [],
    fontClasses: ["smallFont", "mediumFont", "largeFont", "xLargeFont", "xxLargeFont"],
    PADDING: 20
};

/** Calls android.<name>(args...) when the bridge is there. */
Kitaboo.call = function (name) {
    var args = Array.prototype.slice.call(arguments, 1);
    try {
        if (window.android && typeof window.android[name] === "function") {
            window.android[name].apply(window.android, args);
        }
    } catch (e) {
        if (window.console) console.log("android." + name + ": " + e);
    }
};

/* ---------------------------------------------------------------------------------------------
 * Layout and pages
 * ------------------------------------------------------------------------------------------- */

Kitaboo.setLayout = function (isHr, keepWord) {
    var anchor = keepWord === undefined ? Kitaboo.firstVisibleWordId() : keepWord;
    Kitaboo.isHr = !!isHr;
    var html = document.documentElement;
    var body = document.body;
    if (Kitaboo.isHr) {
        var w = window.innerWidth, h = window.innerHeight, p = Kitaboo.PADDING;
        html.classList.add("kbHr");
        body.style.width = (w - 2 * p) + "px";
        body.style.height = (h - 2 * p) + "px";
        body.style.padding = p + "px";
        body.style.margin = "0px";
        body.style.webkitColumnWidth = (w - 2 * p) + "px";
        body.style.columnWidth = (w - 2 * p) + "px";
        body.style.webkitColumnGap = (2 * p) + "px";
        body.style.columnGap = (2 * p) + "px";
        Kitaboo.pageWidth = w;
    } else {
        html.classList.remove("kbHr");
        ["width", "height", "padding", "margin", "webkitColumnWidth", "columnWidth", "webkitColumnGap", "columnGap"].forEach(function (k) {
            body.style[k] = "";
        });
        Kitaboo.pageWidth = 0;
    }
    // Keeps the same words on screen; the reader is told of positions only when the user moves.
    var el = anchor === null ? null : Kitaboo.words[anchor];
    if (el && Kitaboo.isHr) {
        Kitaboo.page = Kitaboo.pageOf(el);
        window.scrollTo(Kitaboo.page * Kitaboo.pageWidth, 0);
    } else if (el) {
        el.scrollIntoView(true);
    }
};

Kitaboo.pageCount = function () {
    if (!Kitaboo.isHr || Kitaboo.pageWidth <= 0) {
        return Math.max(1, Math.ceil(document.documentElement.scrollHeight / Math.max(1, window.innerHeight)));
    }
    return Math.max(1, Math.round(document.documentElement.scrollWidth / Kitaboo.pageWidth));
};

/** The horizontal page an element is on. */
Kitaboo.pageOf = function (el) {
    var rect = el.getBoundingClientRect();
    var x = rect.left + window.pageXOffset;
    return Math.max(0, Math.min(Kitaboo.pageCount() - 1, Math.floor(x / Kitaboo.pageWidth)));
};

/** The id number of the first word on screen, or null. */
Kitaboo.firstVisibleWordId = function () {
    var words = Kitaboo.words;
    for (var i = 0; i < words.length; i++) {
        var r = words[i].getBoundingClientRect();
        if (r.width === 0 && r.height === 0) continue;
        if (r.right > 0 && r.left < window.innerWidth && r.bottom > 0 && r.top < window.innerHeight) {
            return i;
        }
    }
    return null;
};

/** Shows the word: turns to its page (horizontal) or scrolls it to the top (vertical). */
Kitaboo.showWord = function (id, report) {
    var el = Kitaboo.words[parseInt(id, 10)];
    if (!el) return;
    Kitaboo.showElement(el, report);
};

Kitaboo.showElement = function (el, report) {
    if (Kitaboo.isHr) {
        var page = Kitaboo.pageOf(el);
        if (report) {
            Kitaboo.call("onScrollinHorizontalForToc", String(page + 1));
        } else {
            jumptopage(page);
        }
    } else {
        el.scrollIntoView(true);
        Kitaboo.reportPosition();
    }
};

/** Tells the reader where the user is: the first word on screen. */
Kitaboo.reportPosition = function () {
    var id = Kitaboo.firstVisibleWordId();
    if (id !== null) {
        Kitaboo.call("lastVisitedPageData", String(id));
    }
};

function jumptopage(page) {
    page = parseInt(page, 10);
    if (isNaN(page)) return;
    page = Math.max(0, Math.min(Kitaboo.pageCount() - 1, page));
    Kitaboo.page = page;
    if (Kitaboo.isHr) {
        window.scrollTo(page * Kitaboo.pageWidth, 0);
    } else {
        window.scrollTo(0, page * window.innerHeight);
    }
    Kitaboo.reportPosition();
    Kitaboo.call("onFlingCalled");
}

/**
 * Fling to the next page (EpubWebView, which pages only in the horizontal layout); at the last page
 * the next chapter opens.
 */
function next(page, isFixed) {
    if (!Kitaboo.isHr && !Kitaboo.isFixed) {
        Kitaboo.setLayout(true);
    }
    if (Kitaboo.isFixed || isFixed == 1 || Kitaboo.page >= Kitaboo.pageCount() - 1) {
        Kitaboo.call("NextChapter");
    } else {
        Kitaboo.call("onScrollinHorizontalData", String(Kitaboo.page + 2));
    }
}

/** Fling to the previous page; at the first page the previous chapter opens at its end. */
function previous(page, isFixed) {
    if (!Kitaboo.isHr && !Kitaboo.isFixed) {
        Kitaboo.setLayout(true);
    }
    if (Kitaboo.isFixed || isFixed == 1 || Kitaboo.page <= 0) {
        Kitaboo.call("PrevChapter");
    } else {
        Kitaboo.call("onScrollinHorizontalData", String(Kitaboo.page));
    }
}

function downswipe() {
    window.scrollBy(0, -Math.round(window.innerHeight * 0.8));
}

function upswipe() {
    window.scrollBy(0, Math.round(window.innerHeight * 0.8));
}

function getPageCount() {
    Kitaboo.call("onPageCountdone", Kitaboo.pageCount(), Kitaboo.pageCount());
}

function NextPageScroll() {
    jumptopage(0);
}

/** After the previous chapter opened by going back, start at its end. */
function PrevPageScroll(fromPrevious) {
    if (fromPrevious === true || fromPrevious === "true") {
        if (Kitaboo.isHr) {
            jumptopage(Kitaboo.pageCount() - 1);
        } else {
            window.scrollTo(0, document.documentElement.scrollHeight);
            Kitaboo.reportPosition();
        }
    }
}

function addlastVisitedAnchor(page) {
    Kitaboo.lastVisitedAnchor = page;
}

function jumptolastVisitedPage(page, isHr) {
    Kitaboo.setLayout(isHr);
    var id = parseInt(page, 10);
    if (isNaN(id) || !Kitaboo.words[id]) {
        Visibilityforfirstbook();
        return;
    }
    if (Kitaboo.isHr) {
        var p = Kitaboo.pageOf(Kitaboo.words[id]);
        jumptopage(p);
        Kitaboo.call("loadlastVisitedPage", String(p));
    } else {
        Kitaboo.words[id].scrollIntoView(true);
        Kitaboo.reportPosition();
    }
}

/** A chapter opened with no saved position starts at its beginning. */
function Visibilityforfirstbook() {
    jumptopage(0);
}

/** The page's position as the reader leaves or pauses. */
function stringRet(isHr) {
    Kitaboo.reportPosition();
}

function updatesticksVr() {
    Kitaboo.setLayout(Kitaboo.isHr);
}

function setContentToContainerSize(height, width) {
}

/* ---------------------------------------------------------------------------------------------
 * Look: mode and font size
 * ------------------------------------------------------------------------------------------- */

function changeMode(mode) {
    var html = document.documentElement;
    if (String(mode).toLowerCase() === "night") {
        html.classList.add("nightMode");
    } else {
        html.classList.remove("nightMode");
    }
}

Kitaboo.applyFont = function (size) {
    var html = document.documentElement;
    Kitaboo.fontClasses.forEach(function (c) {
        html.classList.remove(c);
    });
    if (Kitaboo.fontClasses.indexOf(size) >= 0) {
        html.classList.add(size);
    }
};

function setReaderFont(size, unused) {
    Kitaboo.applyFont(size);
}

/** The layout stays as it is; isHr comes from a preference that can be unset. */
function changeFont(size, isHr) {
    var anchor = Kitaboo.firstVisibleWordId();
    Kitaboo.applyFont(size);
    Kitaboo.setLayout(Kitaboo.isHr, anchor);
}

/* ---------------------------------------------------------------------------------------------
 * Navigation inside the chapter
 * ------------------------------------------------------------------------------------------- */

/** href may be "file#anchor" or just the anchor; without an anchor the chapter start is shown. */
function jumpToTOC(href) {
    var s = String(href);
    var anchor = s.indexOf("#") >= 0 ? s.substring(s.indexOf("#") + 1) : s;
    var el = anchor ? document.getElementById(anchor) : null;
    if (el) {
        Kitaboo.showElement(el, false);
    } else {
        jumptopage(0);
    }
}

/** A highlight ("start_end") or an element id. */
function loadToMyDataAncher(anchor) {
    var s = String(anchor);
    if (/^\d+_\d+$/.test(s)) {
        Kitaboo.showWord(s.split("_")[0], false);
    } else {
        jumpToTOC(s);
    }
}

/* ---------------------------------------------------------------------------------------------
 * Bookmarks (a bookmark path is a word id)
 * ------------------------------------------------------------------------------------------- */

function currentPositionForBookMark() {
    var id = Kitaboo.firstVisibleWordId();
    Kitaboo.call("onBookMarkPageData", id === null ? "0" : String(id));
}

function addBookMarkAnchor(path) {
    if (Kitaboo.bookmarks.indexOf(String(path)) < 0) {
        Kitaboo.bookmarks.push(String(path));
    }
}

function saveBookMarkAnchor(path) {
    addBookMarkAnchor(path);
}

function jumptobookmark(path) {
    Kitaboo.showWord(path, false);
}

/**
 * Tells the reader whether one of the chapter's bookmarks is on screen. isScroll is true for the
 * horizontal layout (the reader's current orientation).
 */
function isBookMarkAvailable(json, isScroll, isFixed) {
    var isHr = isScroll === true || isScroll === "true";
    if (isHr !== Kitaboo.isHr) {
        Kitaboo.setLayout(isHr);
    }
    var list = [];
    try {
        list = typeof json === "string" ? JSON.parse(json) : json;
    } catch (e) {
        list = [];
    }
    for (var i = 0; i < list.length; i++) {
        var el = Kitaboo.words[parseInt(list[i].mFolioID, 10)];
        if (!el) continue;
        var r = el.getBoundingClientRect();
        if (r.right > 0 && r.left < window.innerWidth && r.bottom > 0 && r.top < window.innerHeight) {
            Kitaboo.call("isBookMarkInScroll", true, Number(list[i].mlocalID));
            return;
        }
    }
    Kitaboo.call("isBookMarkInScroll", false, 0);
}

/* ---------------------------------------------------------------------------------------------
 * Search
 * ------------------------------------------------------------------------------------------- */

function clearSearch() {
    var found = document.querySelectorAll(".kbsearch");
    for (var i = 0; i < found.length; i++) {
        found[i].classList.remove("kbsearch");
    }
}

function removeAllSearchElelemt(unused) {
    clearSearch();
}

/** Marks every run of words holding the keyword and shows the first. */
function doSearch(text, keyword) {
    clearSearch();
    var tokens = String(keyword).toLowerCase().trim().split(/\s+/);
    var words = Kitaboo.words, first = null;
    if (!tokens.length || !tokens[0]) return;
    for (var i = 0; i + tokens.length <= words.length; i++) {
        var match = true;
        for (var j = 0; j < tokens.length && match; j++) {
            var w = words[i + j].textContent.toLowerCase();
            match = tokens.length === 1 ? w.indexOf(tokens[0]) >= 0
                : (j === 0 ? w.indexOf(tokens[j]) >= 0 : (j === tokens.length - 1 ? w.indexOf(tokens[j]) === 0 : w === tokens[j]));
        }
        if (match) {
            for (var k = 0; k < tokens.length; k++) {
                words[i + k].classList.add("kbsearch");
            }
            if (first === null) first = words[i];
        }
    }
    if (first === null) {
        Kitaboo.call("onSearchedText", "false");
    } else if (Kitaboo.isHr) {
        Kitaboo.call("onSearchedText", String(Kitaboo.pageOf(first)));
    } else {
        first.scrollIntoView(true);
        Kitaboo.reportPosition();
    }
}

/* ---------------------------------------------------------------------------------------------
 * Media and links
 * ------------------------------------------------------------------------------------------- */

function stopAudioVideo() {
    var media = document.querySelectorAll("audio, video");
    for (var i = 0; i < media.length; i++) {
        try {
            media[i].pause();
        } catch (e) {
        }
    }
}

Kitaboo.onClick = function (event) {
    var el = event.target;
    while (el && el !== document.body) {
        var tag = el.tagName ? el.tagName.toLowerCase() : "";
        if (tag === "a" && el.getAttribute("href")) {
            var href = el.getAttribute("href");
            event.preventDefault();
            if (/^[a-z][a-z0-9+.-]*:/i.test(href)) {
                Kitaboo.call("onLinkClick", true, href);
            } else if (href.charAt(0) === "#") {
                jumpToTOC(href);
            } else {
                Kitaboo.call("onLinkClick", false, href);
            }
            return;
        }
        if (tag === "img" && el.getAttribute("src")) {
            Kitaboo.call("onLinkClick", false, el.getAttribute("src"));
            return;
        }
        el = el.parentNode;
    }
};

/* ---------------------------------------------------------------------------------------------
 * Start
 * ------------------------------------------------------------------------------------------- */

Kitaboo.init = function () {
    if (Kitaboo.started) return;
    Kitaboo.started = true;
    var viewport = document.querySelector("meta[name=viewport]");
    Kitaboo.isFixed = !!(viewport && /height\s*=\s*\d/.test(viewport.getAttribute("content") || ""));
    Kitaboo.wrapWords(document.body);
    document.addEventListener("click", Kitaboo.onClick, true);
    var scrollTimer = null;
    window.addEventListener("scroll", function () {
        if (Kitaboo.isHr) return;
        clearTimeout(scrollTimer);
        scrollTimer = setTimeout(Kitaboo.reportPosition, 400);
    });
    var resizeTimer = null;
    window.addEventListener("resize", function () {
        clearTimeout(resizeTimer);
        resizeTimer = setTimeout(function () {
            if (Kitaboo.isHr) Kitaboo.setLayout(true);
        }, 300);
    });
    Kitaboo.call("onPageLoaded");
};

if (document.readyState === "loading") {
    document.addEventListener("DOMContentLoaded", Kitaboo.init);
} else {
    setTimeout(Kitaboo.init, 0);
}
