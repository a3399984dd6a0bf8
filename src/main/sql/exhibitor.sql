-- Schema of the downloaded exhibitor database ExhibitorDB_<societyNo>.sql / ExhibitorDB_<societyNo>_en.sql
-- (read-only in the app; read by DatabaseManager.selectExhibitorData and selectExhibitorCategoryList).
CREATE TABLE tblExhibitorCategory (CategoryNo INTEGER PRIMARY KEY, CategoryName TEXT, SortNo INTEGER);
CREATE TABLE tblExhibitor (
  ExhibitorNo INTEGER PRIMARY KEY, ExhibitorName TEXT, ExhibitorKana TEXT,
  SectionNo INTEGER, SectionName TEXT,   -- name-order section (e.g. the initial)
  CategoryNo INTEGER, BoothNo TEXT, ExhibitorText TEXT, ExhibitorURL TEXT, ExhibitorLogo TEXT,
  datUpdate TEXT                         -- "yyyy/MM/dd HH:mm:ss"
);
