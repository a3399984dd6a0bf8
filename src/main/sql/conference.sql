-- Schema of the downloaded conference database ConferenceDB_<societyNo>. / ConferenceDB_<societyNo>_en.
-- (read-only in the app; read by DatabaseManager / DatabaseManagerEn and LibraryManager).
-- Dates are "yyyy/MM/dd HH:mm:ss"; colours "#RRGGBB"; person lists are comma lists of PersonNo.

-- list entries by type: 0 audience info, 10 maps, 25 questionnaire, 26 live view / web site,
-- 100 society list (Information = "<japanese no>,<english no>"), 130 abstract passwords
CREATE TABLE tblCommonList (
  ListType INTEGER NOT NULL, SortNo INTEGER, ListTitle TEXT, ContentsType TEXT, Information TEXT, ImageName TEXT
);
-- filter items of the schedule search: 0 presentation type, 1 field, 2 others
CREATE TABLE tblItem (ItemNo INTEGER PRIMARY KEY, ItemName TEXT, SortNo INTEGER);
CREATE TABLE tblField (FieldNo INTEGER PRIMARY KEY, FieldName TEXT, SortNo INTEGER);
CREATE TABLE tblUnit (UnitNo INTEGER PRIMARY KEY, UnitName TEXT, SortNo INTEGER);
-- a room's point on a venue map image
CREATE TABLE tblRoomPoint (RoomNo INTEGER PRIMARY KEY, MapImage TEXT, PointX INTEGER, PointY INTEGER);

CREATE TABLE tblRoom (
  RoomNo INTEGER PRIMARY KEY, RoomName TEXT, RoomName2 TEXT, InvalidMap INTEGER DEFAULT 0, SortNo INTEGER
);
CREATE TABLE tblCategory (CategoryNo INTEGER PRIMARY KEY, CategoryName TEXT, CategoryColor TEXT, SortNo INTEGER);
CREATE TABLE tblSession (
  SessionNo INTEGER PRIMARY KEY, SocietyNo INTEGER DEFAULT 1, SessionName TEXT, SubSessionName TEXT,
  StartDate TEXT, EndDate TEXT, RoomNo INTEGER, CategoryNo INTEGER,
  HostNo TEXT, PostName TEXT, Cosponsorship TEXT, HostGreetingTitle TEXT, HostGreeting TEXT,
  ItemNo INTEGER, FieldNo INTEGER, UnitNo INTEGER
);
CREATE TABLE tblAbstract (
  AbstractNo INTEGER PRIMARY KEY, SessionNo INTEGER, SortNo INTEGER, AbstractID TEXT, AbstractTitle TEXT,
  Abstract TEXT, AbstractImage TEXT, AbstractURL TEXT, Keyword1 TEXT, Keyword2 TEXT, Keyword3 TEXT,
  StartTime TEXT, EndTime TEXT, PresenterNo TEXT, PresenterFlg TEXT, AuthorNo TEXT, AuthorFlg TEXT,
  CommentatorNo TEXT, CommentatorFlag TEXT
);
CREATE TABLE tblPerson (PersonNo TEXT PRIMARY KEY, PersonName TEXT, PersonKana TEXT, PersonAttending TEXT);

-- one row
CREATE TABLE tblAppSetting (
  ConferenceStartDate TEXT, ConferenceEndDate TEXT, StartTimeHourOfDay TEXT, EndTimeHourOfDay TEXT,
  ConferenceDayCount INTEGER
);
-- one row per president greeting
CREATE TABLE tblPresident (SortNo INTEGER, CnvName TEXT, Profile TEXT, GreetingText TEXT, BtnTitle TEXT);
-- iBeacons: UUID upper case with hyphens; Minor is the room number
CREATE TABLE tblBeacon (UUID TEXT, Major INTEGER, Minor INTEGER, Range INTEGER);
