CREATE TABLE db_version(version INTEGER);
INSERT INTO db_version VALUES(1);

CREATE TABLE episode(total_index INTEGER PRIMARY KEY, category INTEGER, title_ja TEXT, title_en TEXT, descriptions_ja TEXT, descriptions_en TEXT,
 enabled INTEGER DEFAULT -1, clear INTEGER DEFAULT -1, new INTEGER DEFAULT 0, voice_enabled INTEGER DEFAULT 0, point INTEGER DEFAULT 0, point_lock INTEGER DEFAULT 0);
INSERT INTO episode(total_index, category, enabled, point, title_en, title_ja, descriptions_en, descriptions_ja) VALUES
(0, 0, 0, 0, 'Nice to Meet You', 'はじめまして', 'Mayu becomes your trainer.', 'マユがトレーナーになる。'),
(1, 0, -1, 50, 'Sit-up Basics', '腹筋のきほん', 'Learn the right form.', '正しいフォームを覚えよう。'),
(2, 0, -1, 100, 'Keep Going', 'つづけよう', 'Three days in a row.', '三日つづけよう。'),
(3, 0, -1, 150, 'Rainy Day', '雨の日', 'Training indoors.', '部屋でトレーニング。'),
(4, 0, -1, 200, 'A Small Reward', 'ごほうび', 'Mayu has a present.', 'マユからのプレゼント。'),
(5, 0, -1, 250, 'A Rival', 'ライバル', 'Someone else is training too.', 'ほかにも鍛えている人が。'),
(6, 0, -1, 300, 'Training Camp', '合宿', 'A weekend of sit-ups.', '腹筋づくしの週末。'),
(7, 0, -1, 350, 'The Day Before', '前の日', 'One more push.', 'あと少し。'),
(8, 0, -1, 400, 'Graduation', '卒業', 'Mayu says goodbye.', 'マユとのお別れ。'),
(9, 1, -1, 450, 'A New Start', '新しいはじまり', 'Mayu is back.', 'マユが戻ってきた。'),
(10, 1, -1, 500, 'Summer Plan', '夏の計画', 'Getting ready for the beach.', '海に向けて。'),
(11, 1, -1, 550, 'Promise', '約束', 'The end of the sit-up story.', '腹筋ストーリーの最後。'),
(12, 2, 0, 0, 'Push-up Debut', '腕立てデビュー', 'Your first push-ups.', 'はじめての腕立て。'),
(13, 2, -1, 50, 'Arm Day', '腕の日', 'Only arms today.', '今日は腕だけ。'),
(14, 2, -1, 100, 'Stronger Arms', 'たくましい腕', 'Ten more!', 'あと十回！'),
(15, 2, -1, 150, 'Push-up Master', '腕立てマスター', 'The end of the push-up story.', '腕立てストーリーの最後。'),
(16, 3, 0, 0, 'Squat Debut', 'スクワットデビュー', 'Your first squats.', 'はじめてのスクワット。'),
(17, 3, -1, 50, 'Leg Day', '脚の日', 'Only legs today.', '今日は脚だけ。'),
(18, 3, -1, 100, 'Steady Legs', 'ぶれない脚', 'Keep your balance.', 'バランスを保とう。'),
(19, 3, -1, 150, 'Squat Master', 'スクワットマスター', 'The end of the squat story.', 'スクワットストーリーの最後。'),
(20, 4, 0, 0, 'Back Exercise Debut', '背筋デビュー', 'Your first back exercises.', 'はじめての背筋。'),
(1000, 1000, 0, 0, 'Erika Special', 'エリカ特別編', 'A story with Erika.', 'エリカとの物語。'),
(1100, 1100, 0, 0, 'Sakura Special', 'サクラ特別編', 'A story with Sakura.', 'サクラとの物語。');
UPDATE episode SET point_lock = -1 WHERE point > 0;

CREATE TABLE point_system(point_system INTEGER PRIMARY KEY, point INTEGER DEFAULT 0);
INSERT INTO point_system(point_system) VALUES (0), (2), (3), (4), (1000), (1100);

CREATE TABLE traning_timestamp(timestamp TEXT PRIMARY KEY, time_group TEXT, traning_mode INTEGER, traning_time INTEGER, traning_count INTEGER, traning_cal REAL);

CREATE TABLE profile(profile_index INTEGER PRIMARY KEY, profile_name TEXT, profile_name_eng TEXT, profile_name_kr TEXT, switch INTEGER, next INTEGER);
INSERT INTO profile VALUES
(0, '名前', 'Name', 'Name', -1, 0),
(1, '年齢', 'Age', 'Age', -1, 0),
(2, '体重', 'Weight', 'Weight', -1, 0),
(3, 'シェア', 'Share', 'Share', 0, -1),
(400, '目覚まし', 'Alarm', 'Alarm', 0, 0),
(500, '難易度', 'Difficulty', 'Difficulty', -1, 0),
(600, 'センサー', 'Sensor', 'Sensor', 0, 0),
(700, '言語', 'Language', 'Language', -1, 0);
CREATE TABLE profile_data(profile_name TEXT PRIMARY KEY, profile_value TEXT);

CREATE TABLE past_data(past_index INTEGER, type INTEGER, ja TEXT, en TEXT, kr TEXT, goal INTEGER, medal INTEGER, PRIMARY KEY(type, past_index));

CREATE TABLE still_collection(image TEXT, thum TEXT, level INTEGER);
INSERT INTO still_collection VALUES ('ev_001', 'ev_001', 0), ('ev_002', 'ev_002', 4), ('ev_003', 'ev_003', 8);

CREATE TABLE addon_category(category_index INTEGER PRIMARY KEY, category_ja TEXT, category_en TEXT);
INSERT INTO addon_category VALUES (0, 'ストーリー', 'Stories'), (1, 'キャラクター', 'Characters'), (2, 'コスチューム', 'Costumes'), (3, '購入の復元', 'Restore purchases');

CREATE TABLE addon_0(total_index INTEGER, mode INTEGER, addon_type INTEGER, addon_code TEXT, addon_code_android TEXT, enabled INTEGER, coin INTEGER, icon TEXT,
 character INTEGER, traning INTEGER, order_index INTEGER, title_ja TEXT, title_en TEXT, title_eng_cv TEXT, description_ja TEXT, description_en TEXT,
 need_description_ja TEXT, need_description_en TEXT, traning_title_ja TEXT, traning_title_en TEXT, traning_description_ja TEXT, traning_description_en TEXT);
CREATE TABLE addon_1 AS SELECT * FROM addon_0 WHERE 0;
CREATE TABLE addon_2 AS SELECT * FROM addon_0 WHERE 0;
INSERT INTO addon_0(total_index, mode, addon_type, addon_code, addon_code_android, enabled, icon, title_en, title_ja, description_en, description_ja,
 need_description_en, need_description_ja, traning_title_en, traning_title_ja, traning_description_en, traning_description_ja) VALUES
(0, 0, 1, NULL, NULL, 0, 'shit_upaddon_icon', 'Sit-up Story', '腹筋ストーリー', 'The story with Mayu.', 'マユとの物語。',
 'Free.', '無料。', 'Sit-ups', '腹筋', 'Train your abs.', 'お腹を鍛えよう。'),
(1, 0, 0, 'AdditionalEpsode_00_00_00', 'epsode_00_00', -1, 'push_upaddon_icon', 'Push-up Story', '腕立てストーリー', 'Push-up training and four episodes.', '腕立てと4つの物語。',
 'Needs the Push-up Story.', '腕立てストーリーが必要です。', 'Push-ups', '腕立て', 'Train your arms.', '腕を鍛えよう。'),
(2, 0, 0, 'AdditionalEpsode_01_00_00', 'epsode_01_00', -1, 'icon', 'Squat Story', 'スクワットストーリー', 'Squat training and four episodes.', 'スクワットと4つの物語。',
 'Needs the Squat Story.', 'スクワットストーリーが必要です。', 'Squats', 'スクワット', 'Train your legs.', '脚を鍛えよう。'),
(3, 0, 0, 'AdditionalEpisode_03_00_00', 'epsode_02_00', -1, 'icon', 'Back Exercise Story', '背筋ストーリー', 'Back exercise training and an episode.', '背筋と物語。',
 'Needs the Back Exercise Story.', '背筋ストーリーが必要です。', 'Back exercise', '背筋', 'Train your back.', '背中を鍛えよう。'),
(4, 0, 0, 'AdditionalChacter_04', 'additionalchacter_04', -1, 'icon', 'Erika', 'エリカ', 'Erika with her own story and voices.', 'エリカと特別編とボイス。',
 'Needs Erika.', 'エリカが必要です。', 'Erika', 'エリカ', 'Train with Erika.', 'エリカとトレーニング。'),
(5, 0, 0, 'AdditionalChacter_05', 'additionalchacter_05', -1, 'icon', 'Sakura', 'サクラ', 'Sakura with her own story and voices.', 'サクラと特別編とボイス。',
 'Needs Sakura.', 'サクラが必要です。', 'Sakura', 'サクラ', 'Train with Sakura.', 'サクラとトレーニング。');
INSERT INTO addon_1(total_index, mode, addon_type, addon_code, addon_code_android, enabled, icon, title_en, title_ja, title_eng_cv,
 description_en, description_ja, need_description_en, need_description_ja) VALUES
(0, 1, 1, NULL, NULL, 0, 'icon', 'Mayu', 'マユ', 'Mayu (English voice)', 'Your first trainer.', '最初のトレーナー。', 'Free.', '無料。'),
(1, 1, 0, 'AdditionalChacter_01', 'chacter_01', -1, 'icon', 'Yuki', 'ユキ', 'Yuki (English voice)', 'A cheerful trainer.', '元気なトレーナー。', 'Needs Yuki.', 'ユキが必要です。'),
(2, 1, 0, 'AdditionalChacter_02', 'chacter_02', -1, 'icon', 'Marika', 'マリカ', 'Marika (English voice)', 'A strict trainer.', 'きびしいトレーナー。', 'Needs Marika.', 'マリカが必要です。'),
(3, 1, 0, 'AdditionalChacter_03', 'chacter_03', -1, 'icon', 'Sana', 'サナ', 'Sana (English voice)', 'A gentle trainer.', 'やさしいトレーナー。', 'Needs Sana.', 'サナが必要です。'),
(4, 1, 1, NULL, NULL, 0, 'icon', 'Erika', 'エリカ', 'Erika', 'Comes with Erika.', 'エリカに付属。', 'Needs Erika.', 'エリカが必要です。'),
(5, 1, 1, NULL, NULL, 0, 'icon', 'Sakura', 'サクラ', 'Sakura', 'Comes with Sakura.', 'サクラに付属。', 'Needs Sakura.', 'サクラが必要です。');
INSERT INTO addon_2(total_index, mode, addon_type, enabled, icon, character, traning, order_index, title_en, title_ja, description_en, description_ja)
SELECT c.total_index * 4 + t.total_index, 2, 1, 0, 'icon', c.total_index, t.total_index, 0, 'Standard', 'いつもの服', 'The usual outfit.', 'いつもの服。'
FROM addon_1 AS c, addon_0 AS t WHERE t.total_index < 4;
INSERT INTO addon_2(total_index, mode, addon_type, addon_code, addon_code_android, enabled, icon, character, traning, order_index, title_en, title_ja, description_en, description_ja)
VALUES (24, 2, 0, 'AdditionalCostume_00_01', 'costume_00_01', -1, 'icon', 0, 0, 1, 'Sportswear', 'スポーツウェア', 'Mayu in sportswear.', 'スポーツウェアのマユ。');

CREATE TABLE voice_collection_0_ja(total_index INTEGER PRIMARY KEY, voice_index INTEGER, voice TEXT, type TEXT, level INTEGER DEFAULT 0, product_id TEXT,
 enabled INTEGER DEFAULT 0, new INTEGER DEFAULT 0, on_off INTEGER DEFAULT 0, mayu TEXT DEFAULT 'normal', eye TEXT DEFAULT 'normal', cheek TEXT DEFAULT 'normal', mouth TEXT DEFAULT 'normal',
 serifu TEXT, serifu_ja TEXT, serifu_en TEXT, serifu_kr TEXT, type_name TEXT, type_name_ja TEXT, type_name_en TEXT, type_name_kr TEXT);
INSERT INTO voice_collection_0_ja(total_index, voice, type, level, enabled, serifu, serifu_ja) VALUES
(0, 'cv_m_tv_1', 'start', 0, 0, 'Let us get started!', 'さあ、始めよう！'),
(1, 'cv_m_tv_2', 'traning_start', 0, 0, 'Ready? Go!', '準備はいい？スタート！'),
(2, 'cv_m_tv_19', 'scenario', 0, 0, 'You are doing great.', 'いい調子だよ。'),
(3, 'cv_m_tv_35', 'wait', 0, 0, 'Hey, do not stop now!', 'ほら、止まらないで！'),
(4, 'cv_m_tv_36', 'success', 0, 0, 'Well done!', 'よくできました！'),
(5, 'cv_m_tv_52', 'cheat', 0, 0, 'No cheating!', 'ズルはだめだよ！'),
(6, 'cv_m_tv_34', 'end', 0, 0, 'That is all for today.', '今日はここまで。'),
(7, 'cv_m_tv_37', 'failed', 0, 0, 'Let us try again.', 'もう一回やろう。'),
(8, 'cv_m_tv_29b', 'sp_start', 0, 1, '$$$$, today is a special day!', '$$$$、今日は特別な日だね！'),
(9, 'cv_m_tv_20', 'scenario', 1, 0, 'You cleared the first episode!', '第1話クリアだね！');
UPDATE voice_collection_0_ja SET voice_index = total_index, serifu_en = serifu, serifu_kr = serifu;
UPDATE voice_collection_0_ja SET type_name = 'Special start voice', type_name_en = 'Special start voice', type_name_kr = 'Special start voice', type_name_ja = 'スペシャル開始ボイス' WHERE type = 'sp_start';
CREATE TABLE voice_collection_1_ja AS SELECT * FROM voice_collection_0_ja;
CREATE TABLE voice_collection_2_ja AS SELECT * FROM voice_collection_0_ja;
CREATE TABLE voice_collection_3_ja AS SELECT * FROM voice_collection_0_ja;
CREATE TABLE voice_collection_4_ja AS SELECT * FROM voice_collection_0_ja;
CREATE TABLE voice_collection_5_ja AS SELECT * FROM voice_collection_0_ja;
CREATE TABLE voice_collection_0_en AS SELECT * FROM voice_collection_0_ja;
CREATE TABLE voice_collection_1_en AS SELECT * FROM voice_collection_0_ja;
CREATE TABLE voice_collection_2_en AS SELECT * FROM voice_collection_0_ja;
CREATE TABLE voice_collection_3_en AS SELECT * FROM voice_collection_0_ja;
UPDATE voice_collection_4_ja SET level = 1000 WHERE level = 1;
UPDATE voice_collection_5_ja SET level = 1100 WHERE level = 1;

CREATE TABLE traning_count_voice(mode INTEGER PRIMARY KEY, voicename TEXT);
INSERT INTO traning_count_voice VALUES (0, 'count_'), (1, 'count_'), (2, 'count_'), (3, 'count_'), (4, 'count_'), (5, 'count_');

CREATE TABLE ja_traning_0 AS SELECT 'voice/ja/traning/0/ja_' || voice || '.ogg' AS file FROM voice_collection_0_ja;
CREATE TABLE ja_traning_1 AS SELECT 'voice/ja/traning/1/ja_' || voice || '.ogg' AS file FROM voice_collection_1_ja;
CREATE TABLE ja_traning_2 AS SELECT 'voice/ja/traning/2/ja_' || voice || '.ogg' AS file FROM voice_collection_2_ja;
CREATE TABLE ja_traning_3 AS SELECT 'voice/ja/traning/3/ja_' || voice || '.ogg' AS file FROM voice_collection_3_ja;
CREATE TABLE ja_traning_4 AS SELECT 'voice/ja/traning/4/ja_' || voice || '.ogg' AS file FROM voice_collection_4_ja;
CREATE TABLE ja_traning_5 AS SELECT 'voice/ja/traning/5/ja_' || voice || '.ogg' AS file FROM voice_collection_5_ja;
CREATE TABLE en_traning_0 AS SELECT 'voice/en/traning/0/en_' || voice || '.ogg' AS file FROM voice_collection_0_en;
CREATE TABLE en_traning_1 AS SELECT 'voice/en/traning/1/en_' || voice || '.ogg' AS file FROM voice_collection_1_en;
CREATE TABLE en_traning_2 AS SELECT 'voice/en/traning/2/en_' || voice || '.ogg' AS file FROM voice_collection_2_en;
CREATE TABLE en_traning_3 AS SELECT 'voice/en/traning/3/en_' || voice || '.ogg' AS file FROM voice_collection_3_en;
CREATE TABLE ja_episode_0(file TEXT);
CREATE TABLE en_episode_0 AS SELECT printf('voice/en/story/%02d/en_cv_m_%02d_001.ogg', total_index, total_index) AS file FROM episode WHERE category < 2;
CREATE TABLE ja_episode_1 AS SELECT printf('voice/ja/story/%02d/ja_cv_m_%02d_001.ogg', total_index, total_index) AS file FROM episode WHERE category = 2;
CREATE TABLE en_episode_1 AS SELECT printf('voice/en/story/%02d/en_cv_m_%02d_001.ogg', total_index, total_index) AS file FROM episode WHERE category = 2;
CREATE TABLE ja_episode_2 AS SELECT printf('voice/ja/story/%02d/ja_cv_m_%02d_001.ogg', total_index, total_index) AS file FROM episode WHERE category = 3;
CREATE TABLE en_episode_2 AS SELECT printf('voice/en/story/%02d/en_cv_m_%02d_001.ogg', total_index, total_index) AS file FROM episode WHERE category = 3;
CREATE TABLE ja_episode_3 AS SELECT printf('voice/ja/story/%02d/ja_cv_m_%02d_001.ogg', total_index, total_index) AS file FROM episode WHERE category = 4;
CREATE TABLE en_episode_3 AS SELECT printf('voice/en/story/%02d/en_cv_m_%02d_001.ogg', total_index, total_index) AS file FROM episode WHERE category = 4;
CREATE TABLE ja_episode_s01 AS SELECT printf('voice/ja/story/S01/ja_cv_m_%02d_001.ogg', total_index) AS file FROM episode WHERE category = 1000;
CREATE TABLE ja_episode_s02 AS SELECT printf('voice/ja/story/S02/ja_cv_m_%02d_001.ogg', total_index) AS file FROM episode WHERE category = 1100;
