/*
 * Receives an uploaded file and stores it under the sysfile directory with a generated name. It
 * then has the ImportBO bean record the file against the request's key, writes a JSON result into
 * the response body itself and returns null.
 */
package com.welrarix.flow.common.cmp.file.action;

import com.welrarix.core.bean.SpringContextUtil;
import com.welrarix.core.ibatis.vo.ServiceActionContext;
import com.welrarix.core.spring.SysProperty;
import com.welrarix.core.utils.id.CUIDHexGenerator;
import com.welrarix.flow.common.cmp.file.bo.ImportBO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

@Controller
public class ImportAction {
	@RequestMapping("allImport.do")
	public String execute(HttpServletRequest request, HttpServletResponse response) throws IOException {
		ServiceActionContext ac = new ServiceActionContext(request);
		MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;
		MultipartFile file = multipartRequest.getFile("file");
		String filename = file.getOriginalFilename();
		String key = request.getParameter("key");
		String type = request.getParameter("type");
		// 获得文件扩展名（只取文件名本身，不含客户端的目录）
		String oldFileName = new File(filename).getName().replace(".", ",");
		// Dots become commas so split can take the last segment: "a.tar.gz" gives three parts and
		// endName "gz", while a name with no dot keeps the whole name as its extension.
		int length = oldFileName.split(",").length;
		String endName = oldFileName.split(",")[length - 1];
		// 同一毫秒的上传也各得一个文件
		String newFileName = System.currentTimeMillis() + "-" + CUIDHexGenerator.getInstance().generate() + "." + endName;
		String uploadDir = SysProperty.getInstance().getValue("sysfile");
		File d = new File(uploadDir);
		if (!d.exists()) {
			d.mkdirs();
		}
		String filePath = uploadDir + "/" + newFileName;
		FileOutputStream fout = null;
		String msg = "";
		JSONObject jo = new JSONObject();
		try {
			// 将上传文件写入文件目录
			fout = new FileOutputStream(filePath);
			fout.write(file.getBytes());
			fout.flush();
			fout.close();
			// The stream is closed before the record is written, so the stored file is complete
			// when ImportBO receives its path.
			ImportBO bo = (ImportBO) SpringContextUtil.getBean("ImportBO");
			bo.importWf(key, filename, filePath, type, ac);
			jo.put("success", true);
			jo.put("filepath", filePath);
		} catch (Exception e) {
			// On any failure the reply carries only this message, without success or filepath.
			msg = msg + "上传出错，请与管理员联系！";
			filePath = null;
			e.printStackTrace();
		} finally {
			// Covers a failure in write before the close above; closing an already closed
			// FileOutputStream has no effect.
			if (fout != null) {
				fout.close();
			}
			jo.put("msg", msg);
			response.setContentType("text/html;charset=UTF-8");
			response.getWriter().write(jo.toString());
		}
		return null;
	}

}
