package com.welrarix.flow.common.bo;

public interface IKeyMapping {
	/**
	 * 通过key获取映射关系
	 * @param key
	 * @return
	 */
	public String getMappingByKey(String key);
}
