-- The schema of a book's own database: <book folder>/assets/xml-bin/xml.sqlite.
--
-- The book package ships this file, filled. The app only reads it (DBManager.initPlayerBookDB
-- opens it read-only); what a user adds to a book lives in the app's own database
-- (BookShelfDBHandler). Statements are separated by ";" at the end of a line, so a tool can run
-- them one by one.
--
-- Coordinates are in the unscaled space of the PDF page the reader draws: origin at the top left,
-- x to the right, y down, in the page's own units.

-- Chapters, numbered from 1 in reading order.
CREATE TABLE Chapter (
	chapterID INTEGER PRIMARY KEY,
	title TEXT NOT NULL
);

-- Every page of the book. pageID is the 1-based page number in the PDF; folioID is the label
-- printed on the page ("iv", "12"), unique in the book. searchText is the page's text as plain
-- text; the reader's search looks in it and shows pieces of it.
CREATE TABLE Page (
	pageID INTEGER PRIMARY KEY,
	folioID TEXT NOT NULL UNIQUE,
	chapterID INTEGER NOT NULL REFERENCES Chapter(chapterID),
	searchText TEXT NOT NULL DEFAULT ''
);

-- Every word on a page, for highlighting, search marks and audio sync. wordID counts the words of
-- a page from 1 in reading order; lineID groups the words of one line. x and width span the word;
-- y and height span its line.
CREATE TABLE Word (
	pageID INTEGER NOT NULL REFERENCES Page(pageID),
	wordID INTEGER NOT NULL,
	lineID INTEGER NOT NULL,
	text TEXT NOT NULL,
	x REAL NOT NULL,
	y REAL NOT NULL,
	width REAL NOT NULL,
	height REAL NOT NULL,
	PRIMARY KEY (pageID, wordID)
);

-- The table of contents. parentID is the tocID of the parent entry, 0 at the top level; entries
-- keep the order of their tocID. pageID is the page the entry opens, 0 for a heading that opens its
-- first child's page.
CREATE TABLE TOC (
	tocID INTEGER PRIMARY KEY,
	parentID INTEGER NOT NULL DEFAULT 0,
	title TEXT NOT NULL,
	pageID INTEGER NOT NULL DEFAULT 0
);

-- The links placed on the pages (LinkVO).
--   type: the name of a LinkVO.LinkType, e.g. AUDIO, VIDEO, ACTIVITY_INJECTION, MULTIPLE_LINK.
--   parentLinkID: 0, or for a link offered by a MULTIPLE_LINK, that link's linkID.
--   x, y, width, height: the link's icon or frame on the page.
--   url: the asset, relative to the book folder, or a web address, or a video id.
--   tooltip: the link's name; the table of resources and the multiple-link list show it.
--   iconUrl: a custom icon; one whose name contains "teachericon.png" marks a link for teachers
--     only, which a teacher-exclusive book hides from learners.
--   properties: XML such as <activity><type>...</type></activity> (LinkFactory.getActivityType).
--   isFlexible, isInline: a video (or widget) that zooms with the page / plays in the page.
--   resourceViewMode: how the resource opens; page tracking reports it.
--   inResources: 1 to list the link in the table of resources.
--   audioSync, lineAudioSync: an AUDIO link highlighting words (AudioWordSync) or lines
--     (AudioLineSync) while it plays.
--   glossary*: for a GLOSSARY link, the word, its keyword, its description and optional assets.
--   For an ACTIVITY_INJECTION: activityType ("dropdown", otherwise fill in the blank),
--     correctAnswer and how the answer box behaves and looks.
CREATE TABLE Link (
	linkID INTEGER PRIMARY KEY,
	pageID INTEGER NOT NULL REFERENCES Page(pageID),
	parentLinkID INTEGER NOT NULL DEFAULT 0,
	type TEXT NOT NULL,
	x REAL NOT NULL DEFAULT 0,
	y REAL NOT NULL DEFAULT 0,
	width INTEGER NOT NULL DEFAULT 0,
	height INTEGER NOT NULL DEFAULT 0,
	url TEXT NOT NULL DEFAULT '',
	tooltip TEXT NOT NULL DEFAULT '',
	iconUrl TEXT NOT NULL DEFAULT '',
	color TEXT,
	properties TEXT NOT NULL DEFAULT '',
	isFlexible INTEGER NOT NULL DEFAULT 0,
	isInline INTEGER NOT NULL DEFAULT 0,
	resourceViewMode TEXT NOT NULL DEFAULT '',
	inResources INTEGER NOT NULL DEFAULT 1,
	audioSync INTEGER NOT NULL DEFAULT 0,
	lineAudioSync INTEGER NOT NULL DEFAULT 0,
	glossaryWord TEXT,
	glossaryKeyword TEXT,
	glossaryDescription TEXT,
	glossaryAudioPath TEXT,
	glossaryImagePath TEXT,
	glossaryVideoPath TEXT,
	glossaryUrlPath TEXT,
	activityType TEXT NOT NULL DEFAULT '',
	correctAnswer TEXT NOT NULL DEFAULT '',
	caseSensitive INTEGER NOT NULL DEFAULT 0,
	instantFeedback INTEGER NOT NULL DEFAULT 0,
	multiLine INTEGER NOT NULL DEFAULT 0,
	scrollable INTEGER NOT NULL DEFAULT 0,
	fixFontSize INTEGER NOT NULL DEFAULT 0,
	fontSize INTEGER NOT NULL DEFAULT 0,
	lineSpacing TEXT NOT NULL DEFAULT ''
);

-- Audio sync of an AUDIO link, word by word: while the audio plays from startTime to endTime
-- (seconds) the word wordID of the link's page is marked.
CREATE TABLE AudioWordSync (
	linkID INTEGER NOT NULL REFERENCES Link(linkID),
	wordID INTEGER NOT NULL,
	startTime REAL NOT NULL,
	endTime REAL NOT NULL
);

-- Audio sync of an AUDIO link, line by line: the words of line lineID of the link's page.
CREATE TABLE AudioLineSync (
	linkID INTEGER NOT NULL REFERENCES Link(linkID),
	lineID INTEGER NOT NULL,
	startTime REAL NOT NULL,
	endTime REAL NOT NULL
);
