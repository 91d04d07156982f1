<%@ page contentType="text/html;charset=UTF-8" %>
<%-- The HTML5 chart's entry: the process (resId) and the task it opens on --%>
<html>
<head><title>${sheetCfg.labelCn}</title></head>
<body>
<p>${param.code} ${param.resType}: ${param.resId} (${sheetCfg.labelCn}), task ${param.taskId}, sheet ${param.sheetId}</p>
</body>
</html>
