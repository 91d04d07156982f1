/*
 * Records uploaded files as T_SYS_FILE rows keyed by a sheet id. importWf replaces any row with
 * the same sheet and filename by a fresh one, deleteWf removes rows by cuid, and validateExist
 * checks that each sheet has at least one file.
 */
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
	private IbatisDAO ibatisDAO;

	public void setIbatisDAO(IbatisDAO ibatisDAO) {
		this.ibatisDAO = ibatisDAO;
	}

	private final String sqlMap = "TsysFile";

	public void importWf(String key, String filename, String filePath, String type, ServiceActionContext ac) {
		Date now = new Date();
		Map pm = new HashMap();
		pm.put("sheetId", key);
		pm.put("attFileName", filename);
		List<Map<String, Object>> fileList = this.ibatisDAO.getSqlMapClientTemplate().queryForList(sqlMap + ".queryFileData", pm);
		// Re-uploading a file with the same name first deletes the old rows, so the sheet keeps
		// one entry for that name.
		if (fileList != null && fileList.size() > 0) {
			List<String> list = new ArrayList();
			for (Map<String, Object> map : fileList) {
				String cuid = IbatisDAOHelper.getStringValue(map, "CUID");
				list.add(cuid);
			}
			// The map is cleared so the delete statement receives only the cuid list.
			pm.clear();
			pm.put("list", list);
			this.ibatisDAO.getSqlMapClientTemplate().delete(sqlMap + ".deleteWf", pm);
		}
		Record fileRecord = new Record("T_SYS_FILE");
		// The new row gets a fresh cuid and the uploading user from the action context.
		fileRecord.addColValue("CUID", CUIDHexGenerator.getInstance().generate());
		fileRecord.addColValue("RELATED_SHEET_CUID", key);
		fileRecord.addColValue("ATTACH_TYPE", type);
		fileRecord.addColValue("ATTACH_FILENAME", filename);
		fileRecord.addColValue("ATTACH_ADDRESS", filePath);
		fileRecord.addColValue("ADD_USER_CUID", ac.getUserId());
		fileRecord.addColValue("ADD_USER_NAME", ac.getUserName());
		fileRecord.addColValue("EOMS_ID", "");
		fileRecord.addColValue("CREATE_TIME", now);
		this.ibatisDAO.insertDynamicTable(fileRecord);
	}

	public void deleteWf(List<String> list) {
		Map<String, List<String>> map = new HashMap();
		map.put("list", list);
		this.ibatisDAO.getSqlMapClientTemplate().delete(sqlMap + ".deleteWf", map);
	}

	/**
	 * Stops at the first sheet with no files and returns false; an empty list returns true.
	 */
	public boolean validateExist(List<String> list) {
		for (String sheetId : list) {
			Map<String, String> map = new HashMap();
			map.put("sheetId", sheetId);
			List<Map> rtn = this.ibatisDAO.getSqlMapClientTemplate().queryForList(sqlMap + ".queryFile", map);
			if (rtn == null || rtn.size() == 0) {
				return false;
			}

		}

		return true;
	}

}
