package com.zaldavan.sword.stubs.gdep;

import com.zaldavan.sword.kernel.base.annotation.Service;
import com.zaldavan.sword.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.utils.SwordServiceUtils;

import java.io.File;
import java.util.Map;

/**
 * Stand-in for the two services of the GDEP data exchange platform that 007_extensions' appendix and
 * XML voucher services call and no module here provides:
 * gdep_getGdepDirectroyExPzkService (the exchange directory the voucher and appendix files are
 * written to for a target node) and gdep_hxzg_common_request (the cross-level call of a service on
 * another node). There is one node here: the directory is java.io.tmpdir/gdep/&lt;nodeFlag&gt;, and the
 * cross-level call runs the named service on this node with the parameter map and returns its map.
 */
@ServiceContainer
public class GdepServiceStub {

    @Service(serviceName = "gdep_getGdepDirectroyExPzkService")
    public String getGdepDirectroyExPzkService(String nodeFlag, String sourceOrgId) {
        File dir = new File(new File(System.getProperty("java.io.tmpdir"), "gdep"), nodeFlag);
        dir.mkdirs();
        return dir.getPath();
    }

    @SuppressWarnings("unchecked")
    @Service(serviceName = "gdep_hxzg_common_request")
    public Map<String, Object> commonRequest(String sourceNode, String targetNode, String serviceName, Map<String, Object> param)
            throws SwordBaseCheckedException {
        return (Map<String, Object>) SwordServiceUtils.callService(serviceName, new Object[] { param });
    }
}
