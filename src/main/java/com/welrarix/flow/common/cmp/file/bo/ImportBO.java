package com.welrarix.flow.common.cmp.file.bo;

import com.welrarix.core.ibatis.dao.IbatisDAO;
import com.welrarix.core.ibatis.dao.IbatisDAOHelper;
import com.welrarix.core.ibatis.vo.Record;
import com.welrarix.core.ibatis.vo.ServiceActionContext;
import com.welrarix.core.utils.id.CUIDHexGenerator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImportBO {
	private IbatisDAO IbatisDAO;

	public void setIbatisDAO(IbatisDAO ibatisResDAO) {
		IbatisDAO = ibatisResDAO;
	}

	private final String sqlMap = "TsysFile";

	public void importWf(String key, String filename, String modelpath, String type, ServiceActionContext ac) {
		Date now = new Date();
		Map pm = new HashMap();
		pm.put("sheetId", key);
		pm.put("attFileName", filename);
		List<Map<String, Object>> fileList = this.IbatisDAO.getSqlMapClientTemplate().queryForList(sqlMap + ".queryFileData", pm);
		if (fileList != null && fileList.size() > 0) {
			List<String> list = new ArrayList();
			for (Map<String, Object> map : fileList) {
				String cuid = IbatisDAOHelper.getStringValue(map, "CUID");
				list.add(cuid);
			}
			pm.clear();
			pm.put("list", list);
			this.IbatisDAO.getSqlMapClientTemplate().delete(sqlMap + ".deleteWf", pm);
		}
		Record routeMap = new Record("T_SYS_FILE");
		routeMap.addColValue("CUID", CUIDHexGenerator.getInstance().generate());
		routeMap.addColValue("RELATED_SHEET_CUID", key);
		routeMap.addColValue("ATTACH_TYPE", type);
		routeMap.addColValue("ATTACH_FILENAME", filename);
		routeMap.addColValue("ATTACH_ADDRESS", modelpath);
		routeMap.addColValue("ADD_USER_CUID", ac.getUserId());
		routeMap.addColValue("ADD_USER_NAME", ac.getUserName());
		routeMap.addColValue("EOMS_ID", "");
		routeMap.addColValue("CREATE_TIME", now);
		this.IbatisDAO.insertDynamicTable(routeMap);
	}

	public void deleteWf(List<String> list) {
		Map<String, List<String>> map = new HashMap();
		map.put("list", list);
		this.IbatisDAO.getSqlMapClientTemplate().delete(sqlMap + ".deleteWf", map);
	}

	public boolean validateExist(List<String> list) {
		for (String sheetId : list) {
			Map<String, String> map = new HashMap();
			map.put("sheetId", sheetId);
			List<Map> rtn = this.IbatisDAO.getSqlMapClientTemplate().queryForList(sqlMap + ".queryFile", map);
			if (rtn == null || rtn.size() == 0) {
				return false;
			}

		}

		return true;
	}

}
