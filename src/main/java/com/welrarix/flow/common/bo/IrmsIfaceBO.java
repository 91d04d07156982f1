/*
 * Looks up the sheets tied to an order and picks one view type and sheet id from their
 * RELATED_SHEET_CFG_CUID; an empty map means no sheet matched.
 */
package com.welrarix.flow.common.bo;

import com.welrarix.core.ibatis.dao.IbatisDAO;
import com.welrarix.core.ibatis.dao.IbatisDAOHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IrmsIfaceBO{
    private static final String sqlMap = "IrmsIface";
    private IbatisDAO IbatisResDAO;
	public void setIbatisResDAO(IbatisDAO ibatisResDAO) {
		IbatisResDAO = ibatisResDAO;
	}
	/**
	 * 综资接口视图
	 * @param orderId 订单ID
	 * @return
	 */
	public Map<String,Object> interfaceView(String orderId){
		Map<String,Object> map=new HashMap<String,Object>();
		List<Map<String,Object>> sheetList=IbatisResDAO.getSqlMapClientTemplate().queryForList(sqlMap+".querySheetByOrderId",orderId);
		if(!sheetList.isEmpty()){
			for(Map<String,Object> mp:sheetList){
				String sheetId=IbatisDAOHelper.getStringValue(mp, "CUID");
				String sheetCfg=IbatisDAOHelper.getStringValue(mp, "RELATED_SHEET_CFG_CUID");
				// A "55" match is recorded but scanning goes on, so a later match replaces it;
				// "99" or "OPTICAL_TRAPH" in any case returns at once.
				if("55".equals(sheetCfg)){
					map.put("attempType", "OrderView");
					map.put("sheetId", sheetId);
				}else if("99".equals(sheetCfg)){
					map.put("attempType", "TraphView");
					map.put("sheetId", sheetId);
					return map;
				}else if("OPTICAL_TRAPH".equalsIgnoreCase(sheetCfg)){
					map.put("attempType", "OpticalView");
					map.put("sheetId", sheetId);
					return map;
				}
				
			}
		}
		return map;
	}
}
