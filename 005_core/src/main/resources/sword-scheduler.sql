-- Tables of the core scheduler component (SwordSchedulerService and the entities of
-- com.zaldavan.sword.core.components.scheduler.entity) on the default data source (MariaDB test).
-- job_status: RUNNING / UNREGISTER; interval_unit: H / M / S; is_auto_resume: Y / N;
-- log job_status: beforeEXE / SuccesAfterEXE / FailueAfterEXE. Load with:
--   mariadb -h 127.0.0.1 -P 3306 -u root test < 002_sword/src/main/resources/sword-scheduler.sql
CREATE TABLE IF NOT EXISTS sword_scheduler (
  job_id VARCHAR(64) NOT NULL PRIMARY KEY,
  job_name VARCHAR(200),
  group_name VARCHAR(200),
  description VARCHAR(500),
  class_name VARCHAR(200),
  user_id VARCHAR(64),
  org_id VARCHAR(64),
  creator VARCHAR(64),
  create_time DATETIME,
  job_status VARCHAR(20)
);
-- param_id is filled in by the database: the parameters are written with a JDBC batch that leaves out the
-- generated id column
CREATE TABLE IF NOT EXISTS sword_scheduler_params (
  param_id VARCHAR(64) NOT NULL DEFAULT (UUID()) PRIMARY KEY,
  job_id VARCHAR(64),
  param_key VARCHAR(200),
  param_value VARCHAR(2000)
);
CREATE TABLE IF NOT EXISTS sword_scheduler_trigger (
  job_id VARCHAR(64) NOT NULL PRIMARY KEY,
  cron_expression VARCHAR(200),
  interval_time INT,
  interval_unit VARCHAR(1),
  repeat_count INT,
  is_auto_resume VARCHAR(1),
  start_effevtive_time DATETIME,
  end_effevtive_time DATETIME
);
CREATE TABLE IF NOT EXISTS sword_scheduler_running_info (
  job_id VARCHAR(64) NOT NULL PRIMARY KEY,
  completed_failure_counts INT,
  completed_success_counts INT,
  execute_counts INT,
  finished_time DATETIME,
  first_execute_time DATETIME,
  last_execute_time DATETIME
);
CREATE TABLE IF NOT EXISTS sword_scheduler_log (
  log_id VARCHAR(64) NOT NULL PRIMARY KEY,
  job_id VARCHAR(64),
  job_status VARCHAR(20),
  message VARCHAR(500),
  create_time DATETIME
);
