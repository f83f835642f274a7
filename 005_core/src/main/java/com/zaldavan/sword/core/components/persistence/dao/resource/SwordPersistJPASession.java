/*
 * Adds nothing to AbsSwordPersistSession; it only passes on the EntityManager, the read-only flag
 * and the data source name.
 */
package com.zaldavan.sword.core.components.persistence.dao.resource;

import javax.persistence.EntityManager;

public class SwordPersistJPASession extends AbsSwordPersistSession {

    SwordPersistJPASession(EntityManager em, boolean isReadOnly, String dataSourceName) {
        super(em, isReadOnly, dataSourceName);
    }

}
