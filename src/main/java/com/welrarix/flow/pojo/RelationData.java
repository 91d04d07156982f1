/*
 * Gathers the data passed along with a flow step: links grouped under a sequence flow name, a
 * variable map, a handler and a remark. The add methods create a group on first use, and
 * getSeqLinkNum counts links over all groups.
 */
package com.welrarix.flow.pojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 流程关联数据
 */
public class RelationData {
    private String handler;
    /**
     * Starts empty so the add methods can work without setup; setSeqGroup can replace it.
     */
    private Map<String,List<SeqLink>> seqGroup = new HashMap<String,List<SeqLink>>();
    private Map<String,Object> varMap;
    private String remark;

    /**
     * Creates the group for an unseen flow name, then appends; duplicates are kept.
     */
    public void addSeqLink(String sequenceFlow,SeqLink seqLink){
        List<SeqLink> seqLinkList = seqGroup.get(sequenceFlow);
        if(seqLinkList == null){
            seqLinkList = new ArrayList<SeqLink>();
            seqGroup.put(sequenceFlow, seqLinkList);
        }
        seqLinkList.add(seqLink);
    }

    /**
     * Same as addSeqLink, but appends a whole list; a null list makes addAll throw after the empty
     * group is created.
     */
    public void addSeqLinks(String sequenceFlow,List<SeqLink> seqLinks){
        List<SeqLink> seqLinkList = seqGroup.get(sequenceFlow);
        if(seqLinkList == null){
            seqLinkList = new ArrayList<SeqLink>();
            seqGroup.put(sequenceFlow, seqLinkList);
        }
        seqLinkList.addAll(seqLinks);
    }

    /**
     * Sums group sizes: groups of 2 and 3 links give 5; no groups give 0.
     */
    public Integer getSeqLinkNum(){
        int num = 0;
        for(String key : seqGroup.keySet()){
            num += seqGroup.get(key).size();
        }
        return num;
    }

    public String getHandler() {
        return handler;
    }

    public void setHandler(String handler) {
        this.handler = handler;
    }

    public Map<String, List<SeqLink>> getSeqGroup() {
        return seqGroup;
    }

    public void setSeqGroup(Map<String, List<SeqLink>> seqGroup) {
        this.seqGroup = seqGroup;
    }

    /**
     * Created on first read, so callers never see null unless they set it themselves.
     */
    public Map<String, Object> getVarMap() {
        if(varMap == null){
            varMap = new HashMap<String,Object>();
        }
        return varMap;
    }

    public void setVarMap(Map<String, Object> varMap) {
        this.varMap = varMap;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
