CREATE TABLE IF NOT EXISTS smart_user (
    id INT AUTO_INCREMENT PRIMARY KEY,
    card_no VARCHAR(64),
    time_group_id INT,
    name VARCHAR(64),
    identity_id INT,
    id_card VARCHAR(32),
    sex_id INT,
    department_id INT,
    head_image VARCHAR(255),
    grade VARCHAR(32),
    college VARCHAR(64),
    speciality VARCHAR(64),
    school_class INT,
    campus VARCHAR(64),
    dormitory_number VARCHAR(32),
    phone VARCHAR(20),
    affiliate VARCHAR(64),
    title VARCHAR(64),
    address VARCHAR(255),
    nation VARCHAR(64),
    of_student VARCHAR(64),
    graduate VARCHAR(64),
    duties INT,
    is_push INT,
    is_cancel INT DEFAULT 0,
    open_id VARCHAR(64),
    x_open_id VARCHAR(64),
    gzh_open_id VARCHAR(64),
    xw_student_uid VARCHAR(64),
    bs_student_no VARCHAR(64),
    xw_teacher_code VARCHAR(64),
    bs_staff_code VARCHAR(64),
    deleted INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS smart_authority (
    id INT AUTO_INCREMENT PRIMARY KEY,
    user_id INT,
    deleted INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS smart_department (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64),
    parent_id INT,
    deleted INT DEFAULT 0
);
CREATE TABLE IF NOT EXISTS sms_code (
    id VARCHAR(32) PRIMARY KEY,
    phone_number VARCHAR(20),
    code VARCHAR(10),
    expiration_time DATETIME,
    is_verify VARCHAR(1),
    deleted INT DEFAULT 0
);
-- 表计读数，由采集程序写入；type 1 水 2 电
CREATE TABLE IF NOT EXISTS meter_reading (
    id INT AUTO_INCREMENT PRIMARY KEY,
    meter_no VARCHAR(32),
    type INT,
    reading DECIMAL(14, 2),
    read_time DATETIME
);
CREATE TABLE IF NOT EXISTS meter_day (
    id INT AUTO_INCREMENT PRIMARY KEY,
    meter_no VARCHAR(32),
    type INT,
    period VARCHAR(10),
    amount DECIMAL(14, 2),
    UNIQUE KEY (meter_no, type, period)
);
CREATE TABLE IF NOT EXISTS meter_month (
    id INT AUTO_INCREMENT PRIMARY KEY,
    meter_no VARCHAR(32),
    type INT,
    period VARCHAR(7),
    amount DECIMAL(14, 2),
    UNIQUE KEY (meter_no, type, period)
);
