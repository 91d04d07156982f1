/*
 * Order contract for this package: code, id, title, a settable integer sheet type, district,
 * finish date and a replaceable data map.
 */
package com.welrarix.flow.common.pojo;

import java.util.Date;
import java.util.Map;

public interface IOrder {

    public String getOrderCode() ;
    
    public String getOrderId() ;
    
    public String getTitle();

    public int getSheetType();
    
    public void setSheetType(int sheetType) ;
    
	public String getRelatedDistrictCuid() ;

	public Date getFinishDate();
	
	public Map<String, Object> getData();
	public void setData(Map<String, Object> data);
}
