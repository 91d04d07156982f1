/*
 * Offers role lookups by packing each method's arguments into a raw HashMap and returning whatever
 * TSysPRoleDAO returns. Each map key has to match a parameter name in the matching DAO statement.
 * The DAO must be injected through setTSysPRoleDAO before any lookup is made.
 */
package com.welrarix.sf.rms.base.tsysprole.bo;

import com.welrarix.sf.rms.base.tsysprole.dao.TSysPRoleDAO;
import com.welrarix.sf.rms.base.tsysprole.model.TSysPRole;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统角色业务层
 */
public class TSysPRoleBO {

	private TSysPRoleDAO tSysPRoleDAO;

	public TSysPRole getRoleByCuid(String cuid) {
		// A probe object with only cuid set is the query parameter.
		TSysPRole tSysPRole = new TSysPRole();
		tSysPRole.setCuid(cuid);
		return tSysPRoleDAO.getRoleByCuid(tSysPRole);
	}
	
	/**
	 * 获取与当前任务相关的角色
	 * @param releatedRelId 当前任务配置id
	 * @param relatedDistrictCuid 当前任务所属城市
	 * @return
	 */
	public List<TSysPRole> getRoleByTaskAndCity(String releatedRelId, String relatedDistrictCuid){
		// The raw map takes both values, including nulls, under the keys the DAO statement
		// expects.
		Map map = new HashMap();
		map.put("releatedRelId", releatedRelId);
		map.put("relatedDistrictCuid", relatedDistrictCuid);
		return tSysPRoleDAO.getRoleByTaskAndCity(map);
	}
	
	/**
	 * 获取与当前任务相关的角色
	 * @param releatedRelId
	 * @param city
	 * @return
	 */
	public List<TSysPRole> getRoleByTaskAndCityName(String releatedRelId, String city){
		Map map = new HashMap();
		map.put("releatedRelId", releatedRelId);
		map.put("city", city);
		
		return tSysPRoleDAO.getRoleByTaskAndCityName(map);
	}
	
	/**
	 * 根据当前工单所属分公司以及当前任务配置id查询角色
	 * @param releatedRelId 当前任务配置id
	 * @param city 当前工单所属分公司
	 * @return List<Map<String, Object>> 
	 */
	
	public List<Map<String, Object>>  getRoleIdbyRelId(String releatedRelId, String city){
		Map map = new HashMap();
		// The key here is "relid", not the "releatedRelId" used by the sibling methods, so this
		// statement must read relid.
		map.put("relid", releatedRelId);
		map.put("city", city);
		return tSysPRoleDAO.getRoleIdbyRelId(map);
	}
	
	
	public List<Map<String, Object>> getRoleIdByUserName(String releatedRelId, String city, String userName){
		Map map = new HashMap();
		map.put("releatedRelId", releatedRelId);
		map.put("city", city);
		// All three values are put, including nulls, so the statement gets the same keys every
		// time.
		map.put("userName", userName);
		return tSysPRoleDAO.getRoleIdByUserName(map);
		
	}
	public List<Map<String, Object>> getRelIdByExpress(String express, String sheetcfg){
		// Both arguments go in as is under the keys "express" and "sheetcfg".
		Map map = new HashMap();
		map.put("express", express);
		map.put("sheetcfg", sheetcfg);
		return tSysPRoleDAO.getRelIdByExpress(map);
	}

	public TSysPRoleDAO getTSysPRoleDAO() {
		return tSysPRoleDAO;
	}

	public void setTSysPRoleDAO(TSysPRoleDAO sysPRoleDAO) {
		tSysPRoleDAO = sysPRoleDAO;
	}

}
