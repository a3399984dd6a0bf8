-- Sample rows of ExhibitorDB_212.sql (society 212, Japanese)
INSERT INTO tblExhibitorCategory VALUES (1, '内視鏡機器', 1);
INSERT INTO tblExhibitorCategory VALUES (2, '処置具', 2);
INSERT INTO tblExhibitorCategory VALUES (3, '医薬品', 3);
INSERT INTO tblExhibitorCategory VALUES (4, '書籍', 4);
INSERT INTO tblExhibitor VALUES (1, 'アオバ光学株式会社', 'あおばこうがく', 1, 'あ', 1, 'A-01', '最新の内視鏡システムを展示します。', 'https://www.conference-host.example/exhibitors/aoba.html', 'logo_1.png', '2026/11/20 10:00:00');
INSERT INTO tblExhibitor VALUES (2, 'イズミ医療器株式会社', 'いずみいりょうき', 1, 'あ', 2, 'A-02', 'ESD 用処置具の新製品。', 'https://www.conference-host.example/exhibitors/izumi.html', 'logo_2.png', '2026/12/01 09:00:00');
INSERT INTO tblExhibitor VALUES (3, 'カスガ製薬株式会社', 'かすがせいやく', 2, 'か', 3, 'B-01', '前処置薬のご案内。', 'https://www.conference-host.example/exhibitors/kasuga.html', 'logo_3.png', '2026/11/25 15:30:00');
INSERT INTO tblExhibitor VALUES (4, 'サクラ出版', 'さくらしゅっぱん', 3, 'さ', 4, 'C-01', '内視鏡アトラス最新版。', 'https://www.conference-host.example/exhibitors/sakura.html', 'logo_4.png', '2026/12/05 11:00:00');
INSERT INTO tblExhibitor VALUES (5, 'タチバナメディカル株式会社', 'たちばなめでぃかる', 4, 'た', 1, 'B-02', '超音波内視鏡の実機展示。', 'https://www.conference-host.example/exhibitors/tachibana.html', 'logo_5.png', '2026/12/08 14:00:00');
INSERT INTO tblExhibitor VALUES (6, 'ナギサ精工株式会社', 'なぎさせいこう', 5, 'な', 2, 'C-02', '止血クリップのご紹介。', 'https://www.conference-host.example/exhibitors/nagisa.html', 'logo_6.png', '2026/11/30 16:00:00');
