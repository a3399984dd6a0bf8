-- Sample rows of ConferenceDB_195. (society 195, Japanese)
INSERT INTO tblCommonList VALUES (0, 1, '参加者へのご案内', 'file', 'guide.pdf', '');
INSERT INTO tblCommonList VALUES (26, 1, '研究会ホームページ', 'web', 'https://www.conference-host.example/ges2026/', '');
INSERT INTO tblRoom VALUES (1, 'A会場', '大会議室', 0, 1);
INSERT INTO tblRoom VALUES (2, 'B会場', '小会議室', 0, 2);
INSERT INTO tblCategory VALUES (1, '教育講演', '#8E24AA', 1);
INSERT INTO tblCategory VALUES (2, '一般演題', '#00897B', 2);
INSERT INTO tblSession VALUES (11, 1, '教育講演 内視鏡の洗浄と消毒', '', '2026/12/12 09:00:00', '2026/12/12 10:00:00', 1, 1, 'Q01', '座長', '', '', '', NULL, NULL, NULL);
INSERT INTO tblSession VALUES (12, 1, '一般演題 看護と介助', '', '2026/12/12 10:10:00', '2026/12/12 11:30:00', 2, 2, 'Q02', '座長', '', '', '', NULL, NULL, NULL);
INSERT INTO tblAbstract VALUES (2001, 11, 1, 'EL-1', '洗浄履歴管理の実際', '<p>実際の運用を紹介する。</p>', '', '', '洗浄', '', '', '', '', 'Q03', '演者', 'Q03', '筆頭', '', '');
INSERT INTO tblAbstract VALUES (2002, 12, 1, 'F-1', '鎮静下検査の看護', '<p>看護の工夫を報告する。</p>', '', '', '鎮静', '', '', '2026/12/12 10:10:00', '2026/12/12 10:20:00', 'Q04', '演者', 'Q04,Q03', '筆頭,共著', '', '');
INSERT INTO tblAbstract VALUES (2003, 12, 2, 'F-2', 'スコープ取扱いの教育', '<p>教育方法を示す。</p>', '', '', '教育', '', '', '2026/12/12 10:20:00', '2026/12/12 10:30:00', 'Q03', '演者', 'Q03', '筆頭', '', '');
INSERT INTO tblPerson VALUES ('Q01', '森 直樹', 'もり なおき', '城南病院 内視鏡室');
INSERT INTO tblPerson VALUES ('Q02', '林 由美', 'はやし ゆみ', '港北クリニック');
INSERT INTO tblPerson VALUES ('Q03', '清水 亮', 'しみず りょう', '城南病院 内視鏡室');
INSERT INTO tblPerson VALUES ('Q04', '山本 恵', 'やまもと めぐみ', '港北クリニック');
INSERT INTO tblAppSetting VALUES ('2026/12/12', '2026/12/12', '09:00', '17:00', 1);
INSERT INTO tblPresident VALUES (1, '森 直樹', '城南病院 内視鏡室 室長', '研究会へようこそ。', '会長挨拶');
