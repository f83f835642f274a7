-- Tables of the monitor's collection and alarm settings: one row per collection item
-- (CollectionItemEnum key), the single global setting row, the alarm setting per item, its alarm ways
-- (LOG, MAIL, SMS) and their targets. The monitor's samples, logs and alarms live in the NoSQL store.
CREATE TABLE IF NOT EXISTS monitor_collection_setting (
  name VARCHAR(64) NOT NULL PRIMARY KEY,
  enable VARCHAR(1),
  freq INT,
  schedule_id VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS monitor_collection_global_setting (
  id VARCHAR(64) NOT NULL PRIMARY KEY,
  enable VARCHAR(1),
  freq INT
);
CREATE TABLE IF NOT EXISTS monitor_alarm_setting (
  itemname VARCHAR(64) NOT NULL PRIMARY KEY,
  enable VARCHAR(1),
  operator VARCHAR(16),
  threshold DOUBLE
);
CREATE TABLE IF NOT EXISTS monitor_alarm_way (
  uuid VARCHAR(64) NOT NULL PRIMARY KEY,
  itemname VARCHAR(64),
  way VARCHAR(16)
);
CREATE TABLE IF NOT EXISTS monitor_alarm_target (
  uuid VARCHAR(64) NOT NULL PRIMARY KEY,
  alarm_way_uuid VARCHAR(64),
  target VARCHAR(255)
);
