-- Sample rows of the base database ConferenceDB_367. (society list, tblCommonList type 100: "<japanese no>,<english no>"; the start-up password, type 130)
INSERT INTO tblCommonList VALUES (100, 1, '日本消化器内視鏡学会総会 2026', 'society', '212,213', 'society_212.png');
INSERT INTO tblCommonList VALUES (100, 2, '内視鏡技師研究会 2026', 'society', '195,196', 'society_195.png');
INSERT INTO tblCommonList VALUES (130, 1, '起動パスワード', 'text', 'jses2026', '');
