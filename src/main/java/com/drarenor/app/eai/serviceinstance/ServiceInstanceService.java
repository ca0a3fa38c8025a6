/*
 * Records this running instance in dw_service_instance under the target app's id and under each
 * merged source app's id, all with one instance URL built from host name, port and context path.
 */
package com.drarenor.app.eai.serviceinstance;

import com.drarenor.app.merge.DWAppMergedInfo;
import com.drarenor.app.merge.DWSourceAppAwareUtils;
import com.drarenor.app.merge.DWSourceAppInfo;

import java.net.InetAddress;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.core.env.Environment;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 在注册中心（dw_service_instance）注册本服务实例：目标应用及每个被合并的来源应用各一笔
 */
public class ServiceInstanceService {
    private JdbcTemplate jdbcTemplate;
    private Environment environment;

    public ServiceInstanceService(JdbcTemplate jdbcTemplate, Environment environment) {
        this.jdbcTemplate = jdbcTemplate;
        this.environment = environment;
    }

    public void startUp() throws Exception {
        String port = environment.getProperty("local.server.port", environment.getProperty("server.port", "8080"));
        String instanceUrl = "http://" + InetAddress.getLocalHost().getHostName() + ":" + port
                + environment.getProperty("server.servlet.context-path", "");
        DWAppMergedInfo mergedInfo = DWSourceAppAwareUtils.getAppMergedInfo();
        List<DWSourceAppInfo> apps = new ArrayList<>(mergedInfo.getSourceAppList());
        apps.add(0, mergedInfo.getTargetAppInfo());
        for (DWSourceAppInfo app : apps) {
            // Deleting before inserting means a repeated startUp still leaves one row per app and
            // URL, with a fresh register_time.
            jdbcTemplate.update("DELETE FROM dw_service_instance WHERE app_id = ? AND instance_url = ?",
                    app.getAppId(), instanceUrl);
            jdbcTemplate.update("INSERT INTO dw_service_instance (app_id, instance_url, register_time) VALUES (?, ?, ?)",
                    app.getAppId(), instanceUrl, new Timestamp(System.currentTimeMillis()));
        }
    }
}
