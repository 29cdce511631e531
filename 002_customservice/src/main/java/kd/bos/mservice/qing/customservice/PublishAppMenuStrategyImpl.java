/*
 * Builds readable source paths for file resources that came from the application menu, and narrows
 * SQL queries by menu path. buildMenuPath loads the user's menu tree once, then for each
 * menu-sourced resource decodes its JSON id map and walks the tree to collect display names per
 * level, joined with slashes. appendMenuPath adds one SQL condition and pushes its bound value
 * onto the caller's parameter list in the same step, keeping placeholders and values aligned.
 */
package kd.bos.mservice.qing.customservice;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.strategy.publishmenu.IPublishMenuStrategy;
import com.dornemex.bos.qing.filesystem.manager.fileresource.model.FileResourceVO;
import com.dornemex.bos.qing.util.JsonUtil;
import com.dornemex.bos.qing.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.mservice.qing.publish.appmenu.domain.AppMenuManageDomain;
import kd.bos.mservice.qing.publish.appmenu.model.AbstractPublishAppMenuNode;
import kd.bos.mservice.qing.publish.appmenu.model.PublishAppMenuFolderNode;

public class PublishAppMenuStrategyImpl implements  IPublishMenuStrategy {
    @Override
    public String getId() {
        // The id returned is the strategy interface's class name, not this class's name.
        return IPublishMenuStrategy.class.getName();
    }

    @Override
    public void buildMenuPath(List<FileResourceVO> voList, String userId, QingContext qingContext, ITransactionManagement iTransactionManagement, IDBExcuter idbExcuter) throws Exception {
        AppMenuManageDomain manageDomain = this.getPublishManageDomain(qingContext,iTransactionManagement,idbExcuter);
        // The tree is fetched once and shared by every resource in the loop.
        PublishAppMenuFolderNode rootnode = manageDomain.getAppMenuTree(userId,false);
        for (FileResourceVO fileResourceVO : voList){
            // Only source type "0" is rewritten; other resources keep their existing path name.
            if("0".equals(fileResourceVO.getFromTargetType())) {//应用菜单来源
                Map<String, String> pathMap =JsonUtil.decodeFromString(fileResourceVO.getFromPath(),Map.class);
                String appMenuPathName =  getAppMenuPathName(rootnode, pathMap);
                fileResourceVO.setFromPathName(appMenuPathName);
            }
        }

    }


    /**
     * 根据ID查找遍历菜单，找到对应名称，做路径展示
     */
    private String getAppMenuPathName(PublishAppMenuFolderNode rootnode, Map<String, String> pathMap) {
        HashMap<String,String> resultPathMap = new HashMap<String,String>();
        // The recursion fills resultPathMap with names keyed by level; a later match at the same
        // level overwrites an earlier one.
        recursion(rootnode.getChildren(),resultPathMap,pathMap);//进入递归
        String sFullPathName = "";
        // With no matches the result stays an empty string. Example: appMenuName2 blank,
        // appMenuName "Sales", appName "CRM", cloudName "Fin" gives "Fin/CRM/Sales".
        if (!resultPathMap.isEmpty()){
            String sAppMenuName2 = resultPathMap.get("appMenuName2");
            String sAppMenuName = resultPathMap.get("appMenuName");
            String sAppName = resultPathMap.get("appName");
            String sCloudName = resultPathMap.get("cloudName");
            //这种级联写法，只考虑四级菜单及以下的情况，其他的暂不考虑
            if (StringUtils.isNotBlank(sAppMenuName2))
                sFullPathName = sCloudName+"/"+sAppName+"/"+sAppMenuName+"/"+sAppMenuName2;
            else if (StringUtils.isNotBlank(sAppMenuName))
                sFullPathName = sCloudName+"/"+sAppName+"/"+sAppMenuName;
            else if (StringUtils.isNotBlank(sAppName))
                sFullPathName = sCloudName+"/"+sAppName;
            else if (StringUtils.isNotBlank(sCloudName))
                sFullPathName = sCloudName;
        }
        return sFullPathName;
    }

    /*
    * 菜单扁平化，四级菜单及以下形式不一样，这里只处理四级菜单节点
    * */
    private void recursion(List<AbstractPublishAppMenuNode> children, Map<String, String> resultPathMap, Map<String, String> pathMap) {

        // A null or empty child list ends this branch of the walk.
        if(children == null || children.size() == 0) {
            return;
        } else {
            for(AbstractPublishAppMenuNode abstractTreeNode : children) {
                // A node's level is taken from its most specific non-blank id, checked deepest
                // first. Fourth-level nodes record a name on a match but are never descended into.
                if (StringUtils.isNotBlank(abstractTreeNode.getAppMenuId2())) { //四级菜单
                    if(abstractTreeNode.getAppMenuId2().equals(pathMap.get("appMenuId2"))){
                        resultPathMap.put("appMenuName2",abstractTreeNode.getDisplayName());
                    }
                    continue;
                }else if (StringUtils.isNotBlank(abstractTreeNode.getAppMenuId())){  //三级菜单
                    if (abstractTreeNode.getAppMenuId().equals(pathMap.get("appMenuId"))){
                        resultPathMap.put("appMenuName",abstractTreeNode.getDisplayName());
                    }else {
                         continue;
                    }

                }else if(StringUtils.isNotBlank(abstractTreeNode.getAppId())){  //二级菜单
                    if(abstractTreeNode.getAppId().equals(pathMap.get("appId"))){
                        resultPathMap.put("appName",abstractTreeNode.getDisplayName());
                    }else {
                        continue;
                    }
                }else if (StringUtils.isNotBlank(abstractTreeNode.getCloudId())){  //一级菜单
                    if(abstractTreeNode.getCloudId().equals(pathMap.get("cloudId"))){
                        resultPathMap.put("cloudName",abstractTreeNode.getDisplayName());
                    }else {
                        continue;
                    }
                }else {
                    continue;
                }
                // Only matched folder nodes are entered, so the walk follows the matching cloud,
                // app and menu chain downward.
                if(abstractTreeNode instanceof PublishAppMenuFolderNode) {
                    recursion(((PublishAppMenuFolderNode) abstractTreeNode).getChildren(),resultPathMap,pathMap);
                }
            }
        }
    }
    private AppMenuManageDomain getPublishManageDomain(QingContext qingContext, ITransactionManagement iTransactionManagement, IDBExcuter idbExcuter) {
        // A new domain object is built on every buildMenuPath call.
        return new AppMenuManageDomain(qingContext,iTransactionManagement,idbExcuter,null);
    }

    /*
    * 追加应用菜单路径，可能有4级路径，所以这里采用appMenuId来进行like匹配
    * */
    @Override
    public String appendMenuPath(String originSql, String path, List<Object> appendParams) {
        StringBuilder sqlBuilder = new StringBuilder(originSql);
        Map<String,String> map = JsonUtil.decodeFromString(path, Map.class);
        // Decoding yields a Map, so a path whose JSON lacks appMenuId falls through to the
        // exact-match branch.
        Object appMenuId = map.get("appMenuId");
        if(appMenuId != null) {
            sqlBuilder.append(" AND FPATH like ? ");
            // The value wraps the JSON fragment in %% on both ends, and in LIKE a run of % still
            // matches any text. Example: id 123 gives %%"appMenuId":"123"%%, matching any stored
            // path containing that id, including deeper sub-menu paths.
            appendParams.add("%%\"appMenuId\":\"" + appMenuId + "\"%%");
        }else{
            // Without an appMenuId the whole path string must equal FPATH exactly.
            sqlBuilder.append(" AND FPATH=?");
            appendParams.add(path);
        }
        // The caller must bind appendParams in order after its own parameters, since the new
        // placeholder is appended last.
        return sqlBuilder.toString();
    }
}
