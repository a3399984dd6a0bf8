-- Sample rows of ConferenceDB_196_en. (society 196, the English database of society 195)
INSERT INTO tblCommonList VALUES (0, 1, 'Information for Participants', 'file', 'guide.pdf', '');
INSERT INTO tblCommonList VALUES (26, 1, 'Meeting Website', 'web', 'https://www.conference-host.example/ges2026/', '');
INSERT INTO tblRoom VALUES (1, 'Room A', 'Large Hall', 0, 1);
INSERT INTO tblRoom VALUES (2, 'Room B', 'Small Hall', 0, 2);
INSERT INTO tblCategory VALUES (1, 'Educational Lecture', '#8E24AA', 1);
INSERT INTO tblCategory VALUES (2, 'Free Papers', '#00897B', 2);
INSERT INTO tblSession VALUES (11, 1, 'Lecture: Reprocessing of Endoscopes', '', '2026/12/12 09:00:00', '2026/12/12 10:00:00', 1, 1, 'Q01', 'Chair', '', '', '', NULL, NULL, NULL);
INSERT INTO tblSession VALUES (12, 1, 'Free Papers: Nursing and Assistance', '', '2026/12/12 10:10:00', '2026/12/12 11:30:00', 2, 2, 'Q02', 'Chair', '', '', '', NULL, NULL, NULL);
INSERT INTO tblAbstract VALUES (2001, 11, 1, 'EL-1', 'Managing reprocessing records', '<p>We present our practice.</p>', '', '', 'reprocessing', '', '', '', '', 'Q03', 'Presenter', 'Q03', 'First', '', '');
INSERT INTO tblAbstract VALUES (2002, 12, 1, 'F-1', 'Nursing during sedated endoscopy', '<p>We report nursing tips.</p>', '', '', 'sedation', '', '', '2026/12/12 10:10:00', '2026/12/12 10:20:00', 'Q04', 'Presenter', 'Q04,Q03', 'First,Co-author', '', '');
INSERT INTO tblAbstract VALUES (2003, 12, 2, 'F-2', 'Training in scope handling', '<p>We show our training.</p>', '', '', 'training', '', '', '2026/12/12 10:20:00', '2026/12/12 10:30:00', 'Q03', 'Presenter', 'Q03', 'First', '', '');
INSERT INTO tblPerson VALUES ('Q01', 'Naoki Mori', 'mori naoki', 'Jonan Hospital');
INSERT INTO tblPerson VALUES ('Q02', 'Yumi Hayashi', 'hayashi yumi', 'Kohoku Clinic');
INSERT INTO tblPerson VALUES ('Q03', 'Ryo Shimizu', 'shimizu ryo', 'Jonan Hospital');
INSERT INTO tblPerson VALUES ('Q04', 'Megumi Yamamoto', 'yamamoto megumi', 'Kohoku Clinic');
INSERT INTO tblAppSetting VALUES ('2026/12/12', '2026/12/12', '09:00', '17:00', 1);
INSERT INTO tblPresident VALUES (1, 'Naoki Mori', 'Head, Jonan Hospital', 'Welcome to our meeting.', 'President');
