-- Sample input of the data-element and PO generators (MariaDB, database test):
-- the data-element configuration read by DEClassFileGenerater (one element of each data type)
-- and a table SAMPLE_ORDER whose columns are such elements, read by POClassFileGenerator.
CREATE TABLE IF NOT EXISTS DATA_ELEMENT_CONFIG (
  DE_NAME VARCHAR(64) NOT NULL PRIMARY KEY,
  DE_GROUP VARCHAR(64) NOT NULL,
  MEMO VARCHAR(200),
  DATA_TYPE INT NOT NULL,
  VALUE_CHECK VARCHAR(500) NOT NULL,
  YX_BJ INT NOT NULL
);
DELETE FROM DATA_ELEMENT_CONFIG WHERE DE_GROUP = 'sample';
INSERT INTO DATA_ELEMENT_CONFIG (DE_NAME, DE_GROUP, MEMO, DATA_TYPE, VALUE_CHECK, YX_BJ) VALUES
  ('SAMPLE_ID', 'sample', '编号', 1, 'true', 1),
  ('SAMPLE_NAME', 'sample', '名称', 1, 'value.length() <= 20', 1),
  ('SAMPLE_COUNT', 'sample', '次数', 2, 'true', 1),
  ('SAMPLE_QTY', 'sample', '数量', 3, 'value >= 0', 1),
  ('SAMPLE_RATE', 'sample', '比率', 4, 'true', 1),
  ('SAMPLE_DATE', 'sample', '日期', 5, 'true', 1),
  ('SAMPLE_PHOTO', 'sample', '照片', 6, 'true', 1),
  ('SAMPLE_TEXT', 'sample', '说明', 7, 'true', 1),
  ('SAMPLE_DAY', 'sample', '日', 8, 'true', 1),
  ('SAMPLE_AMOUNT', 'sample', '金额', 9, 'true', 1),
  ('SAMPLE_LEVEL', 'sample', '级别', 10, 'true', 1),
  ('SAMPLE_SORT', 'sample', '序号', 11, 'true', 1),
  ('SAMPLE_WEIGHT', 'sample', '重量', 12, 'true', 1),
  ('SAMPLE_VALID', 'sample', '是否有效', 13, 'true', 1),
  ('SAMPLE_TIME', 'sample', '时间戳', 14, 'true', 1),
  ('SAMPLE_OLD_CODE', 'sample', '旧编码', 1, 'true', 0),
  ('LRRQ', 'sample', '录入日期', 5, 'true', 1);
CREATE TABLE IF NOT EXISTS SAMPLE_ORDER (
  SAMPLE_ID VARCHAR(32) NOT NULL PRIMARY KEY,
  SAMPLE_NAME VARCHAR(20) NOT NULL,
  SAMPLE_QTY BIGINT NOT NULL DEFAULT 0,
  SAMPLE_AMOUNT DECIMAL(12, 2),
  SAMPLE_DATE DATETIME,
  SAMPLE_TEXT TEXT,
  LRRQ DATETIME
) COMMENT = '示例订单';
