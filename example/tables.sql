-- Tables of the example import (example/import.xml): mariadb -uexcel -pexcel excel_import < example/tables.sql
DROP TABLE IF EXISTS employee_phone, employee, sys_dict;
CREATE TABLE sys_dict(dict_id INT PRIMARY KEY, dict_name VARCHAR(50), dict_code VARCHAR(20), dict_type VARCHAR(20));
INSERT INTO sys_dict VALUES(1, '男', 'M', 'sex'), (2, '女', 'F', 'sex');
CREATE TABLE employee(employee_id INT AUTO_INCREMENT PRIMARY KEY, code VARCHAR(20), name VARCHAR(50), sex INT,
    birthday DATETIME, salary DOUBLE, created DATETIME);
CREATE TABLE employee_phone(employee_id INT, phone VARCHAR(20));
