package com.zaldavan.sword.core.components.persistence;

import com.zaldavan.sword.core.kernel.base.annotation.Service;
import com.zaldavan.sword.core.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.core.kernel.utils.SwordPersistenceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;

/** Services on the demo table; the TP monitor commits each call's writes or rolls them back. */
@ServiceContainer("/test/core/persistence")
public class CoreDemoService {

    /** Inserts a row through the PO. */
    @Service
    public String save(String id, String demoName, Integer amount) throws SwordBaseCheckedException {
        CoreDemoEntity po = new CoreDemoEntity();
        po.setId(id);
        po.setDemoName(demoName);
        po.setAmount(amount);
        po.insert();
        return id;
    }

    /** Inserts a row, reads it back in the same transaction, then fails. */
    @Service
    public String saveThenFail(String id, String demoName, Integer amount) throws SwordBaseCheckedException {
        save(id, demoName, amount);
        Map<String, Object> row = SwordPersistenceUtils.getPersistenceService()
                .findOneBySql("select DEMO_NAME from SWORD_CORE_DEMO where ID = ?", id);
        throw new IllegalStateException("failed after the insert of " + id + ", read back as " + row.get("demoName"));
    }

    /** Loads the row by its key and saves it with a new name (saveOrUpdate takes the update path). */
    @Service
    public String rename(String id, String demoName) throws SwordBaseCheckedException {
        CoreDemoEntity po = SwordPersistenceUtils.getPersistenceService().findOneByPrimaryKey(CoreDemoEntity.class, id);
        po.setDemoName(demoName);
        po.save();
        return po.getDemoName();
    }

    /** The rows whose key starts with prefix, by JPQL, criteria and native SQL, as beans and maps. */
    @Service
    public HashMap<String, Object> query(String prefix) {
        IPersistenceService ps = SwordPersistenceUtils.getPersistenceService();
        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put("jpqlBeans", ps.findAllByJpql(CoreDemoBean.class,
                "select d.id as id, d.demoName as demoName, d.amount as amount from CoreDemoEntity d where d.id like ?1 order by d.id",
                prefix + "%"));
        result.put("jpqlMaps", ps.findAllByJpql(
                "select d.id as id, d.amount as amount from CoreDemoEntity d where d.id like ?1 order by d.id", prefix + "%"));

        CriteriaBuilder cb = ps.createCriteriaBuilder();
        CriteriaQuery<CoreDemoEntity> cq = cb.createQuery(CoreDemoEntity.class);
        Root<CoreDemoEntity> root = cq.from(CoreDemoEntity.class);
        cq.select(root).where(cb.like(root.<String>get("id"), prefix + "%")).orderBy(cb.asc(root.get("id")));
        result.put("criteria", ps.findAllByCriteriaQuery(cq));

        String sql = "select ID, DEMO_NAME, AMOUNT from SWORD_CORE_DEMO where ID like ? order by ID";
        result.put("sqlBeans", ps.findAllBySql(CoreDemoBean.class, sql, prefix + "%"));
        result.put("sqlMaps", ps.findAllBySql(sql, prefix + "%"));
        return result;
    }

    /** A map that holds key with no value, as a lookup of a missing column gives. */
    @Service
    public HashMap<String, Object> noValue(String key) {
        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put(key, null);
        return result;
    }

    /** The rows whose key starts with prefix and whose name is demoName, by JPQL with named parameters (amount null). */
    @Service
    public List<Map<String, Object>> queryByName(String prefix, String demoName) {
        return SwordPersistenceUtils.getPersistenceService().findAllByJpql(
                "select d.id as id from CoreDemoEntity d where d.id like :prefix and (d.amount = :amount or d.demoName = :name)",
                prefix + "%", null, demoName);
    }
}
