-- Tables of the dictionary, the work-time calendar and the file upload (MariaDB, database test). Load with:
--   mariadb -h 127.0.0.1 -P 3306 -u root test < 002_sword/src/main/resources/sword-web-dict-worktime-fileupload.sql

-- dictionary (/sys/dict/*, DictAPI): parent_id ROOT marks a tree's root; is_alive, is_leaf 1/0; times yyyy-MM-dd HH:mm:ss
CREATE TABLE IF NOT EXISTS pd_web_dictionary (
  id VARCHAR(32) NOT NULL PRIMARY KEY,
  parent_id VARCHAR(32),
  root_code VARCHAR(100),
  code VARCHAR(100),
  name VARCHAR(200),
  short_name VARCHAR(100),
  code_sequence INT DEFAULT 0,
  description VARCHAR(500),
  dict_classification VARCHAR(100),
  dict_type VARCHAR(20),
  is_alive INT DEFAULT 1,
  is_leaf INT DEFAULT 1,
  remarks VARCHAR(500),
  creator VARCHAR(32),
  create_time VARCHAR(20),
  updater VARCHAR(32),
  update_time VARCHAR(20)
);

-- work-time calendar (/worktime/*, WorktimeUtil): periods HH:mm; weekend = days of the week 1 (Monday) .. 7, comma separated;
-- holidays and assigned days list their dates (yyyy-MM-dd, comma separated), one *_day row per date
CREATE TABLE IF NOT EXISTS pd_wk_workhour (
  id VARCHAR(32) NOT NULL PRIMARY KEY,
  begin_time VARCHAR(10),
  end_time VARCHAR(10)
);
CREATE TABLE IF NOT EXISTS pd_wk_weekend (
  id VARCHAR(32) NOT NULL PRIMARY KEY,
  weekend VARCHAR(20)
);
CREATE TABLE IF NOT EXISTS pd_wk_holiday (
  id VARCHAR(32) NOT NULL PRIMARY KEY,
  holiday_year VARCHAR(4),
  holiday_date VARCHAR(2000)
);
CREATE TABLE IF NOT EXISTS pd_wk_holiday_day (
  id VARCHAR(32) NOT NULL PRIMARY KEY,
  day_date VARCHAR(10),
  holiday_id VARCHAR(32)
);
-- assign_weekend / day_weekend: n = a working day (with assign_time / day_time "HH:mm-HH:mm,..." or the working hours), else a day off
CREATE TABLE IF NOT EXISTS pd_wk_assign (
  id VARCHAR(32) NOT NULL PRIMARY KEY,
  assign_date VARCHAR(2000),
  assign_name VARCHAR(200),
  assign_time VARCHAR(200),
  assign_weekend VARCHAR(1)
);
CREATE TABLE IF NOT EXISTS pd_wk_assign_day (
  id VARCHAR(32) NOT NULL PRIMARY KEY,
  assign_id VARCHAR(32),
  day_date VARCHAR(10),
  day_time VARCHAR(200),
  day_weekend VARCHAR(1)
);

-- file upload (/sword-room/fileupload/*): id = the file's md5; file_path = where the file is written; chunks uploaded so far
CREATE TABLE IF NOT EXISTS pd_web_fileupload (
  id VARCHAR(32) NOT NULL PRIMARY KEY,
  file_name VARCHAR(500),
  file_path VARCHAR(1000),
  file_size VARCHAR(20),
  file_suffix VARCHAR(50),
  completed INT DEFAULT 0,
  reference_num INT DEFAULT 0,
  upload_time VARCHAR(20),
  uploader VARCHAR(100)
);
CREATE TABLE IF NOT EXISTS pd_web_fileupload_chunk (
  id VARCHAR(32) NOT NULL PRIMARY KEY,
  md5 VARCHAR(32),
  chunk INT
);
-- the first row (by id) is the upload configuration: base_dir, ending with a separator, holds the uploaded files
CREATE TABLE IF NOT EXISTS pd_web_fileupload_config (
  id VARCHAR(32) NOT NULL PRIMARY KEY,
  base_dir VARCHAR(1000)
);
INSERT IGNORE INTO pd_web_fileupload_config (id, base_dir) VALUES ('default', '/tmp/sword-web-fileupload/');
