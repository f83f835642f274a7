/*
 * Handles dictionary-item requests under the "/sys/dict/" service path: saving, deleting,
 * validating and querying PdWebDictionary rows that form trees whose top-level items have parentId
 * "ROOT". Each handler gets the persistence service and builds a response bound to the request. It
 * reads string parameters, runs JPQL or native SQL through the private helpers, and sets a
 * ServiceResult as the response model; the two validators set a bare boolean instead. Saving and
 * deleting keep a parent's isLeaf flag in step with whether it still has children. The code-based
 * lookups convert rows to VOs through DictConstant.formatEntityToVO and can expand each match into
 * its whole subtree in memory.
 */
package com.zaldavan.sword.common.dict.service;

import com.alibaba.fastjson.JSON;
import com.zaldavan.sword.common.dict.constants.DictConstant;
import com.zaldavan.sword.common.dict.model.entity.PdWebDictionary;
import com.zaldavan.sword.common.dict.model.vo.PdWebDictionaryVO;
import com.zaldavan.sword.common.org.api.SwordOrgUtils;
import com.zaldavan.sword.common.util.ServiceResult;
import com.zaldavan.sword.core.kernel.base.annotation.Service;
import com.zaldavan.sword.core.kernel.base.annotation.ServiceContainer;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.persistence.IPersistenceService;
import com.zaldavan.sword.core.kernel.utils.SwordPersistenceUtils;
import com.zaldavan.sword.web.request.ISwordRequest;
import com.zaldavan.sword.web.response.ISwordResponse;
import com.zaldavan.sword.web.response.SwordResponseFactory;
import com.gs.file.FileUtil;
import com.gs.util.ExceptionUtil;
import com.gs.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 字典服务
 */
@ServiceContainer(value = "/sys/dict/", memo = "字典管理")
public class SysDictService {
    /**
     * Shared JPQL prefix with alias d; callers append " where ..." or " order by ..." text to it,
     * so every appended fragment starts with its own leading space.
     */
    private final String DictQueryBaseJpql = "select d as pdwebDict from PdWebDictionary d ";
    private final String CreatorName = "creatorName";
    private final String UpdaterName = "updaterName";
    /**
     * Builds one JSON string member, e.g. String.format(JsonFmt, "creatorName", "admin") gives
     * "creatorName":"admin" with both parts quoted.
     */
    private final String JsonFmt = "\"%s\":\"%s\"";
    /**
     * replaceFirst treats its first argument as a regular expression, where a lone "{" is not a
     * valid pattern, so the brace is wrapped in a character class to match it literally.
     */
    private final String PreCurly = "[{]";

    /**
     * Inserts or updates one item. Whether the item is new depends on an empty createTime, not on
     * an empty id. When the item has a real parent, that parent is marked as non-leaf and saved
     * after the item.
     */
    @Service(value = "saveOrUpdateDictItem", memo = "保存或更新字典项")
    public ISwordResponse saveOrUpdateDictItem(ISwordRequest iReq, PdWebDictionary dictItem) throws SwordBaseCheckedException {
        IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
        ISwordResponse iRes = SwordResponseFactory.createSwordResponseInstance(iReq);
        ServiceResult result = new ServiceResult();
        try {
            //主键为空生成UUID
            if (!StringUtil.checkStringValue(dictItem.getId())) {
                // A random UUID without its hyphens gives a 32-character hex key.
                dictItem.setId(UUID.randomUUID().toString().replace("-", ""));
            }
            //创建时间为空则记录创建信息，否则记录更新信息
            String curTime = FileUtil.getCurrentTimeString("yyyy-MM-dd HH:mm:ss");
            String userId = SwordOrgUtils.getUserAPI().getCurrentUserUuid();
            // A request that carries an id but no createTime still counts as new, so creator
            // fields are filled and update fields are left as sent.
            boolean isNew = !StringUtil.checkStringValue(dictItem.getCreateTime());
            if (isNew) {
                dictItem.setCreateTime(curTime);
                dictItem.setCreator(userId);
            } else {
                dictItem.setUpdateTime(curTime);
                dictItem.setUpdater(userId);
            }
            PdWebDictionary parentDict = null;
            // Any parentId other than exactly "ROOT" is loaded here. The parent is only changed in
            // memory at this point and is written to the database after the item's own save
            // succeeds.
            if (!"ROOT".equals(dictItem.getParentId())) {
                parentDict = queryById(dao, dictItem.getParentId());
                parentDict.setIsLeaf(0);
            } else if (isNew) {
                // A new top-level item is always stored as a leaf, whatever the client sent.
                dictItem.setIsLeaf(1);
            }
            // '&' is replaced first so the entities added by the later replacements are not
            // escaped a second time. For example, a<b becomes a&lt;b.
            String tempName = dictItem.getName()
                    .replace("&", "&amp;")
                    .replace(">", "&gt;")
                    .replace("<", "&lt;")
                    .replace("\"", "&quot;")
                    .replace("'", "&#39;");//转义HTML特殊字符
            // The escaping runs on every save, so a name that was already escaped is escaped
            // again: "&amp;" saved a second time becomes "&amp;amp;".
            dictItem.setName(tempName);
            // The item and its parent are saved in two separate calls. When the item save returns
            // false, the parent's isLeaf change is dropped and never written.
            if (dao.saveOrUpdate(dictItem)) {
                if (parentDict != null) {
                    dao.saveOrUpdate(parentDict);
                }
                result.set(true, "保存成功！");
            } else {
                result.set(false, "保存失败！");
            }
        } catch (Exception e) {
            // Any exception from lookup, user lookup or save ends here, so the client gets a false
            // result with the formatted exception text instead of an exception.
            result.set(false, "保存失败！" + ExceptionUtil.formatExceptionInfo(e));
            e.printStackTrace();
        }
        iRes.setModel(result);
        return iRes;
    }

    /**
     * Deletes the alive, leaf items among the comma-separated "ids"; a non-leaf item in the list
     * is skipped without notice. If a real parentId is given, the parent is then reloaded, and it
     * becomes a leaf again when no alive children are left.
     */
    @Service(value = "deleteDictItems", memo = "根据ids删除同级的一个或多个字典项")
    public ISwordResponse deleteDictItems(ISwordRequest iReq) throws SwordBaseCheckedException {
        IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
        ISwordResponse iRes = SwordResponseFactory.createSwordResponseInstance(iReq);
        ServiceResult result = new ServiceResult();
        try {
            String ids = iReq.getData("ids");
            String parentId = iReq.getData("parentId");
            if (StringUtil.checkStringValue(ids)) {
                // queryByIds returns only alive rows, so unknown ids or ids of rows that are no
                // longer alive drop out before the leaf check.
                List<PdWebDictionary> deleteList = queryByIds(dao, ids);
                List<String> deleteIds = new ArrayList<String>();
                for (PdWebDictionary deleteItem : deleteList) {
                    if (deleteItem.getIsLeaf() == 1) {
                        deleteIds.add(deleteItem.getId());
                    }
                }
                // The parent is re-checked only when the batch delete reports true.
                boolean b = dao.deleteBatchByPrimaryKey(PdWebDictionary.class, deleteIds.toArray());
                if (b && StringUtil.checkStringValue(parentId) && !"ROOT".equals(parentId)) {
                    DictConstant.DictType dictType = null;
                    String dictTypeStr = iReq.getData("dictType");
                    if (StringUtil.checkStringValue(dictTypeStr)) {
                        // An unknown dictType name makes valueOf throw IllegalArgumentException.
                        // This happens after the rows are already deleted, so the response reports
                        // an exception even though the delete took place.
                        dictType = DictConstant.DictType.valueOf(dictTypeStr);
                    }
                    // Returns the parent together with its alive direct children, filtered by
                    // dictType when one is given.
                    List<PdWebDictionary> brotherList = queryDictsById(dao, dictType, parentId);
                    // Example: parent P had children A and B, and both are deleted; the query
                    // returns only [P], so P becomes a leaf. If B remains, the list is [P, B] and
                    // P stays a parent. The id check makes sure a single remaining row is the
                    // parent itself and not a lone child, which can happen when the parent is
                    // filtered out by dictType or isAlive.
                    if (brotherList.size() == 1 && parentId.equals(brotherList.get(0).getId())) {
                        PdWebDictionary parentDict = brotherList.get(0);
                        parentDict.setIsLeaf(1);
                        dao.saveOrUpdate(parentDict);
                    }
                }
                result.set(true, "删除成功！");
            } else {
                // A missing id list is not an error; nothing is deleted and the result is still
                // true.
                result.set(true, "未收到id序列，不进行删除操作！");
            }
        } catch (Exception e) {
            result.set(false, "删除过程中异常！" + ExceptionUtil.formatExceptionInfo(e));
            e.printStackTrace();
        }
        iRes.setModel(result);
        return iRes;
    }

    /**
     * Loads one item by primary key and turns it into JSON with fastjson. It then adds creatorName
     * and updaterName fields to the JSON text and parses it back, so the model holds a parsed JSON
     * structure rather than the entity.
     */
    @Service(value = "queryDictItemById", memo = "根据uuid查询字典项")
    public ISwordResponse queryDictItemById(ISwordRequest iReq) throws SwordBaseCheckedException {
        IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
        ISwordResponse iRes = SwordResponseFactory.createSwordResponseInstance(iReq);
        ServiceResult result = new ServiceResult();
        try {
            String id = iReq.getData("id");
            if (StringUtil.checkStringValue(id)) {
                PdWebDictionary item = queryById(dao, id);
                String jsonStr = JSON.toJSONString(item);
                String uname = getUserNameByUserId(item.getCreator());
                if (StringUtil.checkStringValue(uname)) {
                    // Only the first "{" is replaced, which is the object's opening brace. For
                    // example {"id":"x",...} becomes {"creatorName":"admin","id":"x",...}.
                    jsonStr = jsonStr.replaceFirst(PreCurly, "{" + String.format(JsonFmt, CreatorName, uname) + ",");
                }
                uname = getUserNameByUserId(item.getUpdater());
                if (StringUtil.checkStringValue(uname)) {
                    // This runs after the creator step, so updaterName is also added at the front
                    // and ends up ahead of creatorName in the text.
                    jsonStr = jsonStr.replaceFirst(PreCurly, "{" + String.format(JsonFmt, UpdaterName, uname) + ",");
                }
                result.set(true, "查询成功！", JSON.parse(jsonStr));
            } else {
                // An empty id gives the failure message, but the flag is still set to true.
                result.set(true, "查询失败！");
            }
        } catch (Exception e) {
            result.set(false, "查询失败！" + ExceptionUtil.formatExceptionInfo(e));
            e.printStackTrace();
        }
        iRes.setModel(result);
        return iRes;
    }

    /**
     * Returns null when uid is empty or when the user API throws SwordBaseCheckedException. Other
     * exceptions are not caught here and reach the caller's catch block, which then fails the
     * whole query.
     */
    private String getUserNameByUserId(String uid) {
        if (StringUtil.checkStringValue(uid)) {
            try {
                return SwordOrgUtils.getUserAPI().getUserByUuid(uid).getUserName();
            } catch (SwordBaseCheckedException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Checks that no sibling under the same parent, other than the item itself, already uses the
     * given name; the code is checked only when no name is sent. The model is true only when such
     * a query finds no row. A missing parentId or a query exception leaves it false. There is no
     * isAlive filter, so rows that are no longer alive also count as conflicts.
     */
    @Service(value = "validateDictItem", memo = "验证名称、编码、分类")
    public ISwordResponse validateDictItem(ISwordRequest iReq) throws SwordBaseCheckedException {
        boolean valid = false;
        IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
        ISwordResponse iRes = SwordResponseFactory.createSwordResponseInstance(iReq);
        String id = iReq.getData("id");
        String parentId = iReq.getData("parentId");
        String dictName = iReq.getData("dictName");
        String dictCode = iReq.getData("dictCode");
        String jpql = "from PdWebDictionary sd where 1=1";
        List<Object> parameters = new ArrayList<Object>();
        PdWebDictionary curDict = null;
        //非树根必须提供父id
        if (StringUtil.checkStringValue(parentId)) {
            // Parameters are added to the list in the same order the placeholders are added to the
            // query, and the array passed to the DAO depends on that order.
            jpql += " and sd.parentId =:parentId ";
            parameters.add(parentId);
            if (StringUtil.checkStringValue(id)) {//排除自身
                jpql += " and not(sd.id =:id )";
                parameters.add(id);
            }
            if (StringUtil.checkStringValue(dictName)) {
                // The name takes priority. With dictName "Red" and dictCode "R", only the name is
                // compared. With neither given, any other sibling at all makes the result false.
                jpql += " and sd.name =:name ";
                parameters.add(dictName);
            } else if (StringUtil.checkStringValue(dictCode)) {
                jpql += " and sd.code =:code ";
                parameters.add(dictCode);
            }
            try {
                // A row found means a conflict, so valid stays false. An exception is only printed
                // and also leaves it false.
                curDict = dao.findOneByJpql(PdWebDictionary.class, jpql, parameters.toArray());
                if (curDict == null) {
                    valid = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        iRes.setModel(valid);
        return iRes;
    }

    /**
     * A classification is accepted only when no alive top-level item (parentId "ROOT") already
     * uses it. An empty classification never reaches the query, so the result is false.
     */
    @Service(value = "validateDictClassification", memo = "验证名称、编码、分类")
    public ISwordResponse validateDictClassification(ISwordRequest iReq) throws SwordBaseCheckedException {
        boolean valid = false;
        IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
        ISwordResponse iRes = SwordResponseFactory.createSwordResponseInstance(iReq);
        String dictClassification = iReq.getData("dictClassification");
        String parentId = "ROOT";
        String jpql = "from PdWebDictionary sd where sd.isAlive=1 and sd.parentId =:parentId ";
        List<Object> parameters = new ArrayList<Object>();
        PdWebDictionary curDict = null;
        parameters.add(parentId);
        if (StringUtil.checkStringValue(dictClassification)) {
            jpql += " and sd.dictClassification =:dictClassification ";
            parameters.add(dictClassification);
            try {
                curDict = dao.findOneByJpql(PdWebDictionary.class, jpql, parameters.toArray());
                if (curDict == null) {
                    valid = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        iRes.setModel(valid);
        return iRes;
    }

    /**
     * Lists every item with the given rootCode and/or dictType, ordered by codeSequence, with no
     * isAlive filter. With neither filter the whole table is returned. An empty rootCode only
     * changes the message, not the query.
     */
    @Service(value = "queryDictTreeByRootCode", memo = "根据根节点rootCode查询整棵树")
    public ISwordResponse queryDictItemList(ISwordRequest iReq) throws SwordBaseCheckedException {
        IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
        ISwordResponse iRes = SwordResponseFactory.createSwordResponseInstance(iReq);
        ServiceResult result = new ServiceResult();
        String rootCode = iReq.getData("rootCode");
        DictConstant.DictType dictType = null;
        String dictTypeStr = iReq.getData("dictType");
        if (StringUtil.checkStringValue(dictTypeStr)) {
            // This runs before the try block, so an unknown dictType name makes valueOf throw
            // IllegalArgumentException out of the method, not into the result. The same applies to
            // the query handlers below that parse dictType.
            dictType = DictConstant.DictType.valueOf(dictTypeStr);
        }
        try {
            List<PdWebDictionary> recordList = new ArrayList<PdWebDictionary>();
            List<Object> parameters = new ArrayList<Object>();
            boolean flag = false;
            String jpql = DictQueryBaseJpql;
            if (StringUtil.checkStringValue(rootCode)) {
                flag = true;
                jpql += " where d.rootCode=?1 ";
                parameters.add(rootCode);
            } else {
                result.set(true, "父节点为空！查询全部数据{DictType:" + dictTypeStr + "}！");
            }
            if (dictType != null) {
                // flag records whether a where clause already exists. Example: rootCode "A" and
                // dictType tree give "... where d.rootCode=?1 and d.dictType = 'tree' order by
                // d.codeSequence".
                if (!flag) {
                    jpql += " where ";
                } else {
                    jpql += " and ";
                }
                jpql += "d.dictType = '" + dictType.name() + "' ";
            }
            jpql += " order by d.codeSequence ";
            // The parameter array holds rootCode only when the rootCode clause was added; the
            // dictType value is written into the query text instead of being bound.
            recordList = dao.findAllByJpql(PdWebDictionary.class, jpql, parameters.toArray());
            result.setData(recordList);
        } catch (Exception e) {
            result.set(false, "查询失败！" + ExceptionUtil.formatExceptionInfo(e));
            e.printStackTrace();
        }
        iRes.setModel(result);
        return iRes;
    }

    /**
     * Returns the alive direct children of parentId, without the parent itself.
     */
    @Service(value = "querySubDictList", memo = "查询指定父id下的一级子节点，不含父节点")
    public ISwordResponse querySubDictItemList(ISwordRequest iReq) throws SwordBaseCheckedException {
        IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
        ISwordResponse iRes = SwordResponseFactory.createSwordResponseInstance(iReq);
        ServiceResult result = new ServiceResult();
        String parentId = iReq.getData("parentId");
        DictConstant.DictType dictType = null;
        String dictTypeStr = iReq.getData("dictType");
        if (StringUtil.checkStringValue(dictTypeStr)) {
            dictType = DictConstant.DictType.valueOf(dictTypeStr);
        }
        try {
            List<PdWebDictionary> recordList = new ArrayList<PdWebDictionary>();
            if (!StringUtil.checkStringValue(parentId)) {
                // An empty parentId falls back to "ROOT", so calling without a parent lists the
                // top-level items.
                parentId = "ROOT";
            }
            recordList = queryDictsByParentId(dao, dictType, parentId);
            result.setData(recordList);
        } catch (Exception e) {
            result.set(false, "查询失败！" + ExceptionUtil.formatExceptionInfo(e));
            e.printStackTrace();
        }
        iRes.setModel(result);
        return iRes;
    }

    /**
     * Returns the alive item with the given uuid plus its alive direct children, all in one
     * codeSequence-ordered list. The item itself is not necessarily first.
     */
    @Service(value = "queryCurAndSubDictList", memo = "查询指定id下的一级子节点，含该节点")
    public ISwordResponse queryCurrentAndSubList(ISwordRequest iReq) throws SwordBaseCheckedException {
        IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
        ISwordResponse iRes = SwordResponseFactory.createSwordResponseInstance(iReq);
        ServiceResult result = new ServiceResult();
        String uuid = iReq.getData("uuid");
        DictConstant.DictType dictType = null;
        String dictTypeStr = iReq.getData("dictType");
        if (StringUtil.checkStringValue(dictTypeStr)) {
            dictType = DictConstant.DictType.valueOf(dictTypeStr);
        }
        try {
            List<PdWebDictionary> recordList = new ArrayList<PdWebDictionary>();
            if (StringUtil.checkStringValue(uuid)) {
                recordList = queryDictsById(dao, dictType, uuid);
                result.setData(recordList);
            } else {
                result.set(false, "查询失败！[uuid]为空！");
            }
        } catch (Exception e) {
            result.set(false, "查询失败！" + ExceptionUtil.formatExceptionInfo(e));
            e.printStackTrace();
        }
        iRes.setModel(result);
        return iRes;
    }

    /**
     * Finds an alive top-level item by code. It returns either that item and its direct children,
     * or, with queryAllTree, the item followed by every row whose rootCode equals the item's id.
     */
    @Service(value = "queryFromRootByCode", memo = "查询根节点中(ParentID=ROOT)指定Code下的一级子节点，含该节点；或者查询该code对应的节点下的整棵树")
    public ISwordResponse queryFromRootByCode(ISwordRequest iReq) throws SwordBaseCheckedException {
        IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
        ISwordResponse iRes = SwordResponseFactory.createSwordResponseInstance(iReq);
        ServiceResult result = new ServiceResult();
        String code = iReq.getData("code");
        String queryAllTreeStr = iReq.getData("queryAllTree");
        boolean queryAllTree = false;
        DictConstant.DictType dictType = null;
        String dictTypeStr = iReq.getData("dictType");
        if (StringUtil.checkStringValue(dictTypeStr)) {
            dictType = DictConstant.DictType.valueOf(dictTypeStr);
        }
        try {
            List<PdWebDictionary> recordList = new ArrayList<PdWebDictionary>();
            if (StringUtil.checkStringValue(queryAllTreeStr)) {
                // Boolean.parseBoolean is true only for "true" in any letter case; any other text,
                // such as "1" or "yes", gives false.
                queryAllTree = Boolean.parseBoolean(queryAllTreeStr);
            }
            if (StringUtil.checkStringValue(code)) {
                String flag = "queryAllTree为" + queryAllTree;
                // An empty list means no alive top-level item has that code; it is still reported
                // as a successful query.
                recordList = queryFromRoot(dao, dictType, code, queryAllTree);
                result.set(true, "查询成功，" + flag, recordList);
            } else {
                result.set(false, "查询失败！[code]为空！");
            }
        } catch (Exception e) {
            result.set(false, "查询失败！" + ExceptionUtil.formatExceptionInfo(e));
            e.printStackTrace();
        }
        iRes.setModel(result);
        return iRes;
    }

    /**
     * Runs one query per comma-separated classification and returns a map from each
     * classification, as written in the request, to its VO list. The query has no isAlive filter.
     * Outside any try block, a query exception leaves the method.
     */
    @Service(value = "queryByClassifications", memo = "根据多个树的分类名称查询多棵树，以map的形式返回")
    public ISwordResponse queryByClassifications(ISwordRequest iReq) throws SwordBaseCheckedException {
        IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
        ISwordResponse iRes = SwordResponseFactory.createSwordResponseInstance(iReq);
        ServiceResult result = new ServiceResult();
        String classifications = iReq.getData("classifications");
        List<PdWebDictionary> resultList = new ArrayList<PdWebDictionary>();
        Map<String, List<PdWebDictionaryVO>> resultMap = new HashMap<String, List<PdWebDictionaryVO>>();
        String jpql = "";
        if (StringUtil.checkStringValue(classifications)) {
            for (String classifier : classifications.split(",")) {
                jpql = DictQueryBaseJpql;
                // trim is used only for the emptiness test. The query and the map key use the
                // untrimmed text, so "a, b" looks up " b" with its leading space. A repeated name
                // is queried again and overwrites its own key.
                if (StringUtil.checkStringValue(classifier.trim())) {
                    jpql += " where d.dictClassification=?1 ";
                    resultList = dao.findAllByJpql(PdWebDictionary.class, jpql, new Object[]{classifier});
                    resultMap.put(classifier, DictConstant.formatEntityToVO(resultList));
                }
            }
        }
        result.set(true, "查询结束！", resultMap);
        iRes.setModel(result);
        return iRes;
    }

    /**
     * Looks up items by selfCode within one classification. With queryChildren it returns the
     * matches expanded into their subtrees. Otherwise it returns a single VO, taking the first one
     * with a warning when several rows share the code.
     */
    @Service(value = "queryByCode", memo = "根据某个树的分类名称查询指定code的字典项")
    public ISwordResponse queryByCode(ISwordRequest iReq) throws SwordBaseCheckedException {
        IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
        ISwordResponse iRes = SwordResponseFactory.createSwordResponseInstance(iReq);
        ServiceResult result = new ServiceResult();
        String dictClassification = iReq.getData("dictClassification");
        String selfCode = iReq.getData("selfCode");
        String queryChildren = iReq.getData("queryChildren");
        boolean flag = false;
        if (StringUtil.checkStringValue(queryChildren)) {
            flag = Boolean.parseBoolean(queryChildren);
        }
        List<PdWebDictionaryVO> resultList = queryByConditions(dao, dictClassification, selfCode, null, null, null, null, flag);
        if (flag) {
            result.set(true, "完成指定节点及其子节点的查询！", resultList);
        } else if (resultList.size() > 1) {
            // The first element is the lowest codeSequence, because queryByConditions orders by
            // code_sequence.
            result.set(true, "警告：查询结果不唯一，请检查字典表信息！", resultList.get(0));
        } else if (resultList.size() == 1) {
            result.setData(resultList.get(0));
        } else {
            result.setMessage("查询结果为空！");
        }
        iRes.setModel(result);
        return iRes;
    }

    /**
     * Looks up a comma-separated list of codes in one classification and returns a map from code
     * to VO. When several rows share a code, the first by codeSequence wins. Example: codes "A,B"
     * with two rows coded A gives 3 records and a map of size 2, and both numbers appear in the
     * message.
     */
    @Service(value = "queryByCodes", memo = "根据某个树的分类名称查询指定一组code对应的多个字典项，以Map返回")
    public ISwordResponse queryByCodes(ISwordRequest iReq) throws SwordBaseCheckedException {
        IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
        ISwordResponse iRes = SwordResponseFactory.createSwordResponseInstance(iReq);
        ServiceResult result = new ServiceResult();
        String dictClassification = iReq.getData("dictClassification");
        String[] codeArray = iReq.getData("codeArray").split(",");
        List<PdWebDictionaryVO> resultList = queryByConditions(dao, dictClassification, null, null, null, null, codeArray, false);
        Map<String, PdWebDictionaryVO> resultMap = new HashMap<String, PdWebDictionaryVO>();
        String keyCode = "";
        for (PdWebDictionaryVO dictVo : resultList) {
            keyCode = dictVo.getCode();
            if (!resultMap.containsKey(keyCode)) {
                resultMap.put(keyCode, dictVo);
            }
        }
        result.set(true, "查询成功！查询记录数：" + resultList.size() + "，返回Map Size：" + resultMap.size() + "。", resultMap);
        iRes.setModel(result);
        return iRes;
    }

    /**
     * Same result handling as queryByCode, but the match must also sit directly under an alive
     * item with parentCode in the same classification.
     */
    @Service(value = "queryByCodeAndParent", memo = "根据某个树的分类名称查询指定父code下的指定code对应的字典项")
    public ISwordResponse queryByCodeAndParent(ISwordRequest iReq) throws SwordBaseCheckedException {
        IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
        ISwordResponse iRes = SwordResponseFactory.createSwordResponseInstance(iReq);
        ServiceResult result = new ServiceResult();
        String dictClassification = iReq.getData("dictClassification");
        String parentCode = iReq.getData("parentCode");
        String selfCode = iReq.getData("selfCode");
        String queryChildren = iReq.getData("queryChildren");
        boolean flag = false;
        if (StringUtil.checkStringValue(queryChildren)) {
            flag = Boolean.parseBoolean(queryChildren);
        }
        List<PdWebDictionaryVO> resultList = queryByConditions(dao, dictClassification, selfCode, parentCode, null, null, null, flag);
        if (flag) {
            result.set(true, "完成指定节点及其子节点的查询！", resultList);
        } else if (resultList.size() > 1) {
            result.set(true, "警告：查询结果不唯一，请检查字典表信息！", resultList.get(0));
        } else if (resultList.size() == 1) {
            result.setData(resultList.get(0));
        } else {
            result.setMessage("查询结果为空！");
        }
        iRes.setModel(result);
        return iRes;
    }

    /**
     * Same result handling as queryByCode, but the match must also have the given remarks value.
     */
    @Service(value = "queryByCodeAndRemarks", memo = "根据某个树的分类名称查询指定remarks的指定code对应的字典项")
    public ISwordResponse queryByCodeAndRemarks(ISwordRequest iReq) throws SwordBaseCheckedException {
        IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
        ISwordResponse iRes = SwordResponseFactory.createSwordResponseInstance(iReq);
        ServiceResult result = new ServiceResult();
        String dictClassification = iReq.getData("dictClassification");
        String selfCode = iReq.getData("selfCode");
        String remarks = iReq.getData("remarks");
        String queryChildren = iReq.getData("queryChildren");
        boolean flag = false;
        if (StringUtil.checkStringValue(queryChildren)) {
            flag = Boolean.parseBoolean(queryChildren);
        }
        List<PdWebDictionaryVO> resultList = queryByConditions(dao, dictClassification, selfCode, null, null, remarks, null, flag);
        if (flag) {
            result.set(true, "完成指定节点及其子节点的查询！", resultList);
        } else if (resultList.size() > 1) {
            result.set(true, "警告：查询结果不唯一，请检查字典表信息！", resultList.get(0));
        } else if (resultList.size() == 1) {
            result.setData(resultList.get(0));
        } else {
            result.setMessage("查询结果为空！");
        }
        iRes.setModel(result);
        return iRes;
    }

    @Deprecated
    private ISwordResponse queryByNodeLocation(ISwordRequest iReq) throws SwordBaseCheckedException {
        IPersistenceService dao = SwordPersistenceUtils.getPersistenceService();
        ISwordResponse iRes = SwordResponseFactory.createSwordResponseInstance(iReq);
        ServiceResult result = new ServiceResult();
        String dictClassification = iReq.getData("dictClassification");
        String nodeLocationStr = iReq.getData("nodeLocation");
        String queryChildren = iReq.getData("queryChildren");
        boolean flag = false;
        if (StringUtil.checkStringValue(queryChildren)) {
            flag = Boolean.parseBoolean(queryChildren);
        }
        List<PdWebDictionaryVO> resultList = queryByConditions(dao, dictClassification, null, null, nodeLocationStr, null, null, flag);
        if (flag) {
            result.set(true, "完成指定节点及其子节点的查询！", resultList);
        } else {
            // get(0) needs at least one match; an empty list throws IndexOutOfBoundsException, and
            // nothing here catches it.
            result.setData(resultList.get(0));
        }
        iRes.setModel(result);
        return iRes;
    }

    /**
     * Picks one native SQL query from the filters that are filled in, trying the branches in order
     * and taking the first that fits. It then optionally expands each match into its subtree. An
     * empty classification skips all queries and returns an empty VO list.
     */
    private List<PdWebDictionaryVO> queryByConditions(IPersistenceService dao, String dictClassification,
                                                      String selfCode, String parentCode, String nodeLocation, String remarks, String codeArray[], boolean queryChildren) {
        List<PdWebDictionary> resultList = new ArrayList<PdWebDictionary>();
        if (StringUtil.checkStringValue(dictClassification)) {
            String baseSQL = "select * from pd_web_dictionary d where d.is_alive=1 and d.dict_classification=? ";
            String sql = "";
            Object[] params = new Object[]{dictClassification};
            // Only selfCode is given. Example: classification "color" and selfCode "A" bind
            // ["color", "A"] to "... and d.code=?".
            if (StringUtil.checkStringValue(selfCode) && !StringUtil.checkStringValue(remarks) &&
                    !StringUtil.checkStringValue(parentCode) && !StringUtil.checkStringValue(nodeLocation)) {
                sql = baseSQL + " and d.code=? ";
                params = new Object[]{dictClassification, selfCode};
            } else if (StringUtil.checkStringValue(parentCode) && StringUtil.checkStringValue(selfCode) && !StringUtil.checkStringValue(nodeLocation)) {
                sql = baseSQL + " and d.code=? and d.parent_id in (select p.id from pd_web_dictionary p where p.is_alive=1 and p.dict_classification=? and p.code=?) ";
                params = new Object[]{dictClassification, selfCode, dictClassification, parentCode};
            } else if (StringUtil.checkStringValue(nodeLocation) && !StringUtil.checkStringValue(selfCode) && !StringUtil.checkStringValue(parentCode)) {
                sql = baseSQL + " and d.code=? ";
                params = new Object[]{dictClassification};
            } else if (StringUtil.checkStringValue(selfCode) && StringUtil.checkStringValue(remarks) && !StringUtil.checkStringValue(nodeLocation) && !StringUtil.checkStringValue(parentCode)) {
                sql = baseSQL + " and d.code=? and d.remarks=? ";
                params = new Object[]{dictClassification, selfCode, remarks};
            } else if (codeArray != null && !StringUtil.checkStringValue(selfCode) && !StringUtil.checkStringValue(remarks) && !StringUtil.checkStringValue(nodeLocation) && !StringUtil.checkStringValue(parentCode)) {
                String codes = "";
                List<Object> codeParams = new ArrayList<Object>();
                codeParams.add(dictClassification);
                for (String cell : codeArray) {
                    codes += ",?";
                    codeParams.add(cell);
                }
                sql = baseSQL + " and d.code in(" + codes.substring(1) + ") ";
                params = codeParams.toArray();
            }
            // The ordering is added after whichever branch was chosen, so matches come back sorted
            // by code_sequence.
            sql += " order by d.code_sequence ";
            resultList = dao.findAllBySql(PdWebDictionary.class, sql, params);
            // The whole alive tree of the classification is loaded once and each match is expanded
            // in memory, instead of running one query per node.
            if (queryChildren) {
                List<PdWebDictionary> childrenList = new ArrayList<PdWebDictionary>();
                // baseSQL has no ORDER BY, so child order in the expanded list follows the
                // database's row order, not codeSequence.
                List<PdWebDictionary> thisTreeList = dao.findAllBySql(PdWebDictionary.class, baseSQL, new Object[]{dictClassification});
                for (PdWebDictionary pDict : resultList) {
                    // An exception while expanding one match is caught here, so the remaining
                    // matches are still expanded.
                    try {
                        if (pDict.getIsAlive() == 1) {
                            recursionQueryTreeByProgram(thisTreeList, pDict, childrenList);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The expanded list contains each match followed by its descendants, so it
                // replaces resultList whenever anything was expanded. If one match is a descendant
                // of another, its rows appear twice.
                if (childrenList.size() > 0) {
                    resultList = childrenList;
                }
            }
        }
        return DictConstant.formatEntityToVO(resultList);
    }

    //由查询的一条记录向下递归查询，底层基于程序实现
    private void recursionQueryTreeByProgram(List<PdWebDictionary> treeRecordList, PdWebDictionary parentDict, List<PdWebDictionary> childrenList) {
        childrenList.add(parentDict);
        for (PdWebDictionary pDict : treeRecordList) {
            if (pDict.getParentId().equals(parentDict.getId()) && pDict.getIsAlive() == 1) {
                if (pDict.getIsLeaf() == 0) {//pDict为父节点，继续递归
                    // A non-leaf child is added by the recursive call itself, which is why only
                    // the leaf branch adds the child directly.
                    recursionQueryTreeByProgram(treeRecordList, pDict, childrenList);
                } else {//pDict为叶节点，作为出口
                    childrenList.add(pDict);
                }
            }
        }
    }

    //由查询的一条记录向下递归查询，底层基于持久层实现
    private void recursionQueryTree(IPersistenceService dao, PdWebDictionary parentDict, List<PdWebDictionary> dictList) throws Exception {
        if (parentDict != null) {
            dictList.add(parentDict);//把最新的字典项放在队尾
            List<PdWebDictionary> recordList = new ArrayList<PdWebDictionary>();
            if (parentDict.getIsLeaf() == 0) {//pDict为父节点，继续递归
                recordList = queryDictsByParentId(dao, DictConstant.DictType.tree, parentDict.getId());
                for (PdWebDictionary child : recordList) {
                    recursionQueryTree(dao, child, dictList);
                }
            }
        }
    }

    //根据主键查询字典项
    private PdWebDictionary queryById(IPersistenceService dao, String id) throws Exception {
        // No isAlive filter is applied, so rows that are no longer alive can be loaded by id.
        PdWebDictionary dictItem = dao.findOneByPrimaryKey(PdWebDictionary.class, id);
        return dictItem;
    }

    //根据多个id查询字典项列表
    private List<PdWebDictionary> queryByIds(IPersistenceService dao, String ids) throws Exception {
        String sql = "select * from pd_web_dictionary d where d.is_alive=1 and d.id in ( %s )";
        String placeholders = "";
        String[] idArray = ids.split(",");
        for (String id : idArray) {
            placeholders += ",?";
        }
        // Drops the leading comma added by the loop above.
        placeholders = placeholders.substring(1);
        List<PdWebDictionary> resList = dao.findAllBySql(PdWebDictionary.class, String.format(sql, placeholders), (Object[]) idArray);
        return resList;
    }

    //查询父id下的所有存活的字典项
    private List<PdWebDictionary> queryDictsByParentId(IPersistenceService dao, DictConstant.DictType dictType, String parentId) throws Exception {
        // Returns alive direct children of parentId in codeSequence order. The dictType name is
        // written into the query text as a literal instead of being bound.
        String jpql = DictQueryBaseJpql + " where d.isAlive=1 and d.parentId=?1 ";
        if (dictType != null) {
            jpql += " and d.dictType = '" + dictType.name() + "' ";
        }
        jpql += " order by d.codeSequence ";
        List<PdWebDictionary> resList = dao.findAllByJpql(PdWebDictionary.class, jpql, new Object[]{parentId});
        return resList;
    }

    //查询指定id的字典项及其一级子节点
    private List<PdWebDictionary> queryDictsById(IPersistenceService dao, DictConstant.DictType dictType, String id) throws Exception {
        // The same id fills both ?1 and ?2, so the result holds the item and its direct children,
        // sorted together by codeSequence.
        String jpql = DictQueryBaseJpql + " where d.isAlive=1 and (d.id=?1 or d.parentId=?2 ) ";
        if (dictType != null) {
            jpql += " and d.dictType = '" + dictType.name() + "' ";
        }
        jpql += " order by d.codeSequence";
        List<PdWebDictionary> resList = dao.findAllByJpql(PdWebDictionary.class, jpql, new Object[]{id, id});
        return resList;
    }

    //查询根下code指定的节点，queryAllTree为true时返回整棵树，否则返回该节点及其一级子节点
    private List<PdWebDictionary> queryFromRoot(IPersistenceService dao, DictConstant.DictType dictType, String code, boolean queryAllTree) throws Exception {
        // Matches only alive top-level items. If several share the code, which one findOneByJpql
        // returns is up to the DAO.
        String jpql = DictQueryBaseJpql + " where d.isAlive=1 and d.parentId='ROOT' and d.code=?1 ";
        if (dictType != null) {
            jpql += " and d.dictType = '" + dictType.name() + "' ";
        }
        jpql += " order by d.codeSequence ";
        PdWebDictionary parentDict = dao.findOneByJpql(PdWebDictionary.class, jpql, new Object[]{code});
        List<PdWebDictionary> resList = new ArrayList<PdWebDictionary>();
        if (parentDict != null) {
            if (queryAllTree) {
                // rootCode is compared with the top-level item's id. This query has neither an
                // isAlive nor a dictType filter, unlike the lookup above.
                jpql = "select d as pdwebDict from PdWebDictionary d  where d.rootCode=?1 ";
                resList = dao.findAllByJpql(PdWebDictionary.class, jpql, new Object[]{parentDict.getId()});
                if (resList != null) {
                    // The top-level item is put at index 0 so it comes first in the list.
                    resList.add(0, parentDict);
                }
            } else {
                // Otherwise the answer is the item plus its alive direct children, filtered by
                // dictType when one is given.
                resList = queryDictsById(dao, dictType, parentDict.getId());
            }
        }
        return resList;
    }

}
