/*
 * Words, selection and highlights of the epub page (with engineInterface.js).
 *
 * A highlight covers the words start..end (word ids) and is named "start_end". Its words get the
 * class kbh plus normalHighlight, importantHighlight or sharedHighlight; a highlight with a note
 * gets a note mark after its last word. Taps on a highlight or a note mark are sent to the reader
 * (highlightTaped, noteTaped); a text selection is sent as its rectangle (selectionRect), and the
 * reader then asks for its word range (getSelectionRange, getSelectionRangeForNote).
 */

Kitaboo.HIGHLIGHT_CLASSES = ["normalHighlight", "importantHighlight", "sharedHighlight"];
Kitaboo.SKIPPED_TAGS = {script: 1, style: 1, math: 1, svg: 1, textarea: 1, select: 1, option: 1, title: 1};
Kitaboo.lastRange = null;

/** Wraps every word of the text below root in <span class="kbw" id="kbw<n>">. */
Kitaboo.wrapWords = function (root) {
    var textNodes = [];
    (function collect(node) {
        for (var child = node.firstChild; child; child = child.nextSibling) {
            if (child.nodeType === 3) {
                if (/\S/.test(child.nodeValue)) textNodes.push(child);
            } else if (child.nodeType === 1 && !Kitaboo.SKIPPED_TAGS[child.localName.toLowerCase()]) {
                collect(child);
            }
        }
    })(root);
    var words = Kitaboo.words;
    textNodes.forEach(function (text) {
        var parts = text.nodeValue.split(/(\s+)/);
        var fragment = document.createDocumentFragment();
        parts.forEach(function (part) {
            if (!part) return;
            if (/^\s+$/.test(part)) {
                fragment.appendChild(document.createTextNode(part));
            } else {
                var span = document.createElement("span");
                span.className = "kbw";
                span.id = "kbw" + words.length;
                span.appendChild(document.createTextNode(part));
                words.push(span);
                fragment.appendChild(span);
            }
        });
        text.parentNode.replaceChild(fragment, text);
    });
};

Kitaboo.wordIndex = function (span) {
    return parseInt(span.id.substring(3), 10);
};

Kitaboo.rangeJSON = function (start, end) {
    return JSON.stringify({start: String(start), end: String(end)});
};

Kitaboo.parseRange = function (range) {
    var r = typeof range === "string" ? JSON.parse(range) : range;
    return {start: parseInt(r.start, 10), end: parseInt(r.end, 10)};
};

Kitaboo.textOf = function (start, end) {
    var out = [];
    for (var i = start; i <= end && i < Kitaboo.words.length; i++) {
        out.push(Kitaboo.words[i].textContent);
    }
    return out.join(" ");
};

/* ---------------------------------------------------------------------------------------------
 * Selection
 * ------------------------------------------------------------------------------------------- */

/** The word range of the current selection (or of the last one), or null. */
Kitaboo.selectedWords = function () {
    var sel = window.getSelection();
    var range = sel && sel.rangeCount > 0 && !sel.isCollapsed ? sel.getRangeAt(0) : Kitaboo.lastRange;
    if (!range) return null;
    var start = -1, end = -1;
    for (var i = 0; i < Kitaboo.words.length; i++) {
        if (range.intersectsNode(Kitaboo.words[i])) {
            if (start < 0) start = i;
            end = i;
        } else if (start >= 0) {
            break;
        }
    }
    return start < 0 ? null : {start: start, end: end};
};

Kitaboo.selectionTimer = null;
document.addEventListener("selectionchange", function () {
    clearTimeout(Kitaboo.selectionTimer);
    Kitaboo.selectionTimer = setTimeout(function () {
        var sel = window.getSelection();
        if (!sel || sel.rangeCount === 0 || sel.isCollapsed) return;
        var range = sel.getRangeAt(0);
        Kitaboo.lastRange = range.cloneRange();
        var rect = range.getBoundingClientRect();
        Kitaboo.call("selectionRect", sel.toString(), rect.left, rect.top, rect.right, rect.bottom, rect.width, rect.height);
    }, 300);
});

function getSelectionRange() {
    var words = Kitaboo.selectedWords();
    if (words) {
        Kitaboo.call("selectionRange", Kitaboo.rangeJSON(words.start, words.end));
    }
}

function getSelectionRangeForNote() {
    var words = Kitaboo.selectedWords();
    if (words) {
        Kitaboo.call("selectionRangeForNote", Kitaboo.rangeJSON(words.start, words.end), Kitaboo.textOf(words.start, words.end));
    }
}

function getSelectionText() {
    var sel = window.getSelection();
    Kitaboo.call("selectionText", sel ? sel.toString() : "");
}

function clearSelection() {
    var sel = window.getSelection();
    if (sel) sel.removeAllRanges();
    Kitaboo.lastRange = null;
}

/** Clears the search marks and the selection. */
function cleareSearch() {
    clearSearch();
    clearSelection();
}

/* ---------------------------------------------------------------------------------------------
 * Highlights
 * ------------------------------------------------------------------------------------------- */

Kitaboo.drawHighlight = function (start, end, hasNote, penClass) {
    var name = start + "_" + end;
    Kitaboo.removeHighlight(name);
    if (Kitaboo.HIGHLIGHT_CLASSES.indexOf(penClass) < 0) penClass = "normalHighlight";
    for (var i = start; i <= end && i < Kitaboo.words.length; i++) {
        var w = Kitaboo.words[i];
        w.classList.add("kbh");
        w.classList.add(penClass);
        w.setAttribute("data-hl", name);
    }
    var last = Kitaboo.words[Math.min(end, Kitaboo.words.length - 1)];
    if ((hasNote === true || hasNote === "true") && last) {
        var mark = document.createElement("span");
        mark.className = "kbnote";
        mark.setAttribute("data-note", name);
        mark.appendChild(document.createTextNode("\u270D"));
        last.parentNode.insertBefore(mark, last.nextSibling);
    }
};

Kitaboo.removeHighlight = function (name) {
    var words = document.querySelectorAll('[data-hl="' + name + '"]');
    for (var i = 0; i < words.length; i++) {
        words[i].classList.remove("kbh");
        Kitaboo.HIGHLIGHT_CLASSES.forEach(function (c) {
            words[i].classList.remove(c);
        });
        words[i].removeAttribute("data-hl");
    }
    var marks = document.querySelectorAll('[data-note="' + name + '"]');
    for (var j = 0; j < marks.length; j++) {
        marks[j].parentNode.removeChild(marks[j]);
    }
};

/** Draws the new highlight of the selection. */
function addHighlight(range, hasNote, penClass) {
    try {
        var r = Kitaboo.parseRange(range);
        Kitaboo.drawHighlight(r.start, r.end, hasNote, penClass);
    } catch (e) {
    }
    clearSelection();
}

function editHighlight(name, hasNote, penClass) {
    var parts = String(name).split("_");
    Kitaboo.drawHighlight(parseInt(parts[0], 10), parseInt(parts[1], 10), hasNote, penClass);
    clearSelection();
}

function clearHighlight(name) {
    Kitaboo.removeHighlight(String(name));
    clearSelection();
}

/** Sends the text of a stored highlight for its note. */
function getHighlightedText(range) {
    try {
        var r = Kitaboo.parseRange(range);
        Kitaboo.call("highlightTextForNote", Kitaboo.textOf(r.start, r.end));
    } catch (e) {
    }
}

/** Draws the chapter's stored highlights, lays the chapter out, then tells the reader. */
function renderAllHighlight(json, isHr, isFixed) {
    var list = [];
    try {
        list = typeof json === "string" ? JSON.parse(json) : json;
    } catch (e) {
        list = [];
    }
    list.forEach(function (h) {
        var penClass = h.isNoteShared === true ? "sharedHighlight" : (h.mIsImportant === true ? "importantHighlight" : "normalHighlight");
        Kitaboo.drawHighlight(parseInt(h.mStartWordId, 10), parseInt(h.mEndWordId, 10), !!(h.mNoteData && h.mNoteData.length), penClass);
    });
    Kitaboo.setLayout(isHr === true || isHr === "true");
    Kitaboo.call("noteloaded");
}

/** Leaving the reader: removes the drawings and reports the position. */
function clearAllHighlightAndGetPostion(json, isHr) {
    Kitaboo.reportPosition();
    var drawn = document.querySelectorAll("[data-hl]");
    var names = {};
    for (var i = 0; i < drawn.length; i++) {
        names[drawn[i].getAttribute("data-hl")] = true;
    }
    Object.keys(names).forEach(Kitaboo.removeHighlight);
}

document.addEventListener("click", function (event) {
    var el = event.target;
    if (el.classList && el.classList.contains("kbnote")) {
        var note = el.getAttribute("data-note").split("_");
        event.preventDefault();
        event.stopPropagation();
        Kitaboo.call("noteTaped", note[0], note[1]);
        return;
    }
    if (el.classList && el.classList.contains("kbh")) {
        var sel = window.getSelection();
        if (sel && !sel.isCollapsed) return;
        var name = el.getAttribute("data-hl").split("_");
        var start = parseInt(name[0], 10), end = parseInt(name[1], 10);
        Kitaboo.call("highlightTaped", Kitaboo.textOf(start, end), String(start), String(end),
            Math.round(event.clientX), Math.round(event.clientY));
    }
}, false);
