package com.zaldavan.sword.persistence;

import com.zaldavan.sword.kernel.base.annotation.Service;
import com.zaldavan.sword.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.kernel.utils.SwordPersistenceUtils;

import java.io.Serializable;

/** A service that runs the work a test hands it with a persistence service from SwordPersistenceUtils. */
@ServiceContainer
public class DemoService {

    /** Work done inside the service call. */
    public interface Work extends Serializable {
        /**
         * Serializable, so a Work can be put in a request as a service parameter.
         */
        Object run(IPersistenceService ps) throws SwordBaseCheckedException;
    }

    /**
     * The service name the test's request targets.
     */
    @Service(serviceName = "demo_run")
    public Object run(Work work) throws SwordBaseCheckedException {
        // The persistence service comes from SwordPersistenceUtils, not from the caller.
        return work.run(SwordPersistenceUtils.getPersistenceService());
    }
}
