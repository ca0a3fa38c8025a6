CREATE TABLE IF NOT EXISTS dw_service_instance (app_id VARCHAR(128) NOT NULL, instance_url VARCHAR(255) NOT NULL, register_time TIMESTAMP);
CREATE TABLE IF NOT EXISTS dw_fasync_task (id VARCHAR(64) PRIMARY KEY, reply_queue VARCHAR(255), result TEXT, status VARCHAR(32));
CREATE TABLE IF NOT EXISTS dw_schedule_leader (name VARCHAR(128) PRIMARY KEY, instance_id VARCHAR(64), expire_time BIGINT);
