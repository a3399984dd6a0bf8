-- Sample rows of ExhibitorDB_213_en.sql (society 213, English)
INSERT INTO tblExhibitorCategory VALUES (1, 'Endoscopes', 1);
INSERT INTO tblExhibitorCategory VALUES (2, 'Devices', 2);
INSERT INTO tblExhibitorCategory VALUES (3, 'Pharmaceuticals', 3);
INSERT INTO tblExhibitorCategory VALUES (4, 'Books', 4);
INSERT INTO tblExhibitor VALUES (1, 'Aoba Optics Co., Ltd.', 'aoba optics', 1, 'A', 1, 'A-01', 'Our latest endoscope systems.', 'https://www.conference-host.example/exhibitors/aoba.html', 'logo_1.png', '2026/11/20 10:00:00');
INSERT INTO tblExhibitor VALUES (2, 'Izumi Medical Devices Inc.', 'izumi medical', 2, 'I', 2, 'A-02', 'New ESD devices.', 'https://www.conference-host.example/exhibitors/izumi.html', 'logo_2.png', '2026/12/01 09:00:00');
INSERT INTO tblExhibitor VALUES (3, 'Kasuga Pharmaceutical Co., Ltd.', 'kasuga pharmaceutical', 3, 'K', 3, 'B-01', 'Bowel preparation products.', 'https://www.conference-host.example/exhibitors/kasuga.html', 'logo_3.png', '2026/11/25 15:30:00');
INSERT INTO tblExhibitor VALUES (4, 'Sakura Publishing', 'sakura publishing', 5, 'S', 4, 'C-01', 'The new endoscopy atlas.', 'https://www.conference-host.example/exhibitors/sakura.html', 'logo_4.png', '2026/12/05 11:00:00');
INSERT INTO tblExhibitor VALUES (5, 'Tachibana Medical Corp.', 'tachibana medical', 6, 'T', 1, 'B-02', 'Hands-on EUS systems.', 'https://www.conference-host.example/exhibitors/tachibana.html', 'logo_5.png', '2026/12/08 14:00:00');
INSERT INTO tblExhibitor VALUES (6, 'Nagisa Precision Co., Ltd.', 'nagisa precision', 4, 'N', 2, 'C-02', 'Hemostatic clips.', 'https://www.conference-host.example/exhibitors/nagisa.html', 'logo_6.png', '2026/11/30 16:00:00');
