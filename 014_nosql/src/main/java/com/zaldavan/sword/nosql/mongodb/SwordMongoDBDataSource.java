/*
 * Builds and owns one MongoDB client for a configured data source. The constructor copies settings
 * from the XML element into a descriptor, parses the server list, applies optional pool and socket
 * settings, connects, and then authenticates against the configured database. It throws an NS-01
 * error at the first problem it meets. getConnection then hands out new wrappers over that shared
 * client, and stop closes it.
 */
package com.zaldavan.sword.nosql.mongodb;

import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.nosql.ISwordNoSQLConnection;
import com.zaldavan.sword.kernel.platform.component.utils.ObjectUtils;
import com.zaldavan.sword.kernel.platform.component.utils.SecurityUtils;
import com.zaldavan.sword.nosql.AbsSwordNoSQLDataSource;
import com.mongodb.DB;
import com.mongodb.Mongo;
import com.mongodb.MongoException;
import com.mongodb.ServerAddress;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/**
 * 
 * MongoDB数据源实现类
 * 
 *
 */
public class SwordMongoDBDataSource extends AbsSwordNoSQLDataSource<DB, SwordMongoDBDataSourceDescriptor> {

    /**
     * Mongo对象
     */
    private Mongo connect;

    public SwordMongoDBDataSource(Map<String, String> config, Element element, String name, String alias)
            throws SwordBaseCheckedException {
        super(config, element, new SwordMongoDBDataSourceDescriptor(name, alias));

        String param = null;
        Map<String, String> dsInfo = ObjectUtils.getParamter(element);

        SwordMongoDBDataSourceDescriptor descriptor = getDescriptor();
        descriptor.setURL(dsInfo.get("url"));
        descriptor.setDatabase(dsInfo.get("database"));
        descriptor.setUser(dsInfo.get("user"));
        descriptor.setPassword(dsInfo.get("password"));

        // safeOperation defaults to true when absent; any value other than true, ignoring case,
        // turns it off, so yes gives false.
        param = dsInfo.get("safeOperation");
        descriptor.setSafeOperation(param == null || Boolean.parseBoolean(param));

        List<ServerAddress> addresses = new ArrayList<ServerAddress>();

        param = descriptor.getURL();

        if (param == null) {
            throw new SwordBaseCheckedException("NS-01001:MongoDB数据库" + name + "的url参数为空");
        } else {

            // url is a comma-separated host:port list, so db1:27017,db2:27018 gives two server
            // addresses. A piece without a colon has no port element and fails with an index
            // exception that is not wrapped here.
            String[] urls = param.split(",");
            for (String url : urls) {
                String[] addr = url.split(":");
                try {
                    addresses.add(new ServerAddress(addr[0], Integer.parseInt(addr[1])));
                } catch (UnknownHostException ex) {
                    throw new SwordBaseCheckedException("NS-01002:MongoDB数据库" + name + "的url参数中服务器" + addr[0]
                            + "无法连接");
                } catch (NumberFormatException ex) {
                    throw new SwordBaseCheckedException("NS-01003:MongoDB数据库" + name + "的url参数中服务器" + addr[0]
                            + "的端口号不是数字");
                }
            }
        }

        // Optional settings are set only when their key is present, and the descriptor's own
        // defaults apply otherwise; a non-numeric value makes parseInt or parseLong throw
        // NumberFormatException out of the constructor unwrapped.
        if (dsInfo.containsKey("autoConnectRetry")) {
            descriptor.setAutoConnectRetry(Boolean.parseBoolean(dsInfo.get("autoConnectRetry")));
        }

        if (dsInfo.containsKey("connectionsPerHost")) {
            descriptor.setConnectionsPerHost(Integer.parseInt(dsInfo.get("connectionsPerHost")));
        }

        if (dsInfo.containsKey("threadsAllowedToBlockForConnectionMultiplier")) {
            descriptor.setThreadsAllowedToBlockForConnectionMultiplier(Integer.parseInt(dsInfo
                    .get("threadsAllowedToBlockForConnectionMultiplier")));
        }

        if (dsInfo.containsKey("maxWaitTime")) {
            descriptor.setMaxWaitTime(Integer.parseInt(dsInfo.get("maxWaitTime")));
        }

        if (dsInfo.containsKey("connectTimeout")) {
            descriptor.setConnectTimeout(Integer.parseInt(dsInfo.get("connectTimeout")));
        }

        if (dsInfo.containsKey("socketTimeout")) {
            descriptor.setSocketTimeout(Integer.parseInt(dsInfo.get("socketTimeout")));
        }

        if (dsInfo.containsKey("socketKeepAlive")) {
            descriptor.setSocketKeepAlive(Boolean.parseBoolean(dsInfo.get("socketKeepAlive")));
        }

        if (dsInfo.containsKey("autoConnectRetry")) {
            descriptor.setAutoConnectRetry(Boolean.parseBoolean(dsInfo.get("autoConnectRetry")));
        }

        if (dsInfo.containsKey("maxAutoConnectRetryTime")) {
            descriptor.setMaxAutoConnectRetryTime(Long.parseLong(dsInfo.get("maxAutoConnectRetryTime")));
        }

        // Checked before the client is created, so a missing database fails without opening any
        // connection.
        String database = descriptor.getDatabase();
        if (database == null || "".equals(database)) {
            throw new SwordBaseCheckedException("NS-01004:MongoDB数据库" + name + "的database参数不允许为空");
        }
        try {
            // A MongoException from the driver becomes NS-01005, with the source name and database
            // in the message.
            connect = new Mongo(addresses, descriptor.getOptions());
        } catch (MongoException ex) {
            throw new SwordBaseCheckedException("NS-01005:MongoDB数据库" + name + "[" + database + "]" + "连接时发生错误",
                    ex);
        }
        // 配置中的密码为密文，认证前先解密
        if (!connect.getDB(database).authenticate(descriptor.getUser(),
                SecurityUtils.decryptByPassword("PASSWORD_KEY_PLACEHOLDER", descriptor.getPassword()).toCharArray())) {
            throw new SwordBaseCheckedException("NS-01006:MongoDB数据库" + name + "的用户名或密码错误");
        }
    }

    /*
     * (non-Javadoc)
     * @see com.zaldavan.sword.kernel.base.nosql.ISwordNoSQLDataSource#stop()
     */
    @Override
    public void stop() throws SwordBaseCheckedException {
        // Closes the shared client, which every connection from getConnection uses through its DB
        // handle.
        connect.close();
    }

    /*
     * (non-Javadoc)
     * @see com.zaldavan.sword.kernel.base.nosql.ISwordNoSQLDataSource#getConnection()
     */
    @Override
    public ISwordNoSQLConnection<DB> getConnection() {
        // Each call creates a new wrapper over the DB handle for the configured database; the
        // client itself is shared and is not reopened.
        return new SwordMongoDBConnection(this.getDescriptor(), connect.getDB(getDescriptor().getDatabase()));
    }
}
