/*
 * Resolves an order code to the name of its maintenance BO through a static lookup table that is
 * filled once when the class loads and only read afterwards.
 */
package com.welrarix.flow.common.bo.mapping;

import com.welrarix.flow.common.bo.IKeyMapping;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class OrderServiceMapping implements IKeyMapping {

	public static final String ORDER_CODE_BASE = "BASE";

	public static final String ORDER_CODE_JK = "JIKE";

	public static final String ORDER_CODE_PU = "PU_ORDER";

	public static final String ORDER_CODE_UGROUP = "UGROUP";

	public static final String ORDER_CODE_PRODUCT = "PRODUCT";

	public static final String ORDER_CODE_PON = "PONFLOW";

	private static Map<String, String> ORDER_MAINTAIN_BO_MAP = new HashMap<String, String>();

	static {

		ORDER_MAINTAIN_BO_MAP.put(ORDER_CODE_JK, "OrderMaintainJkBO");

		ORDER_MAINTAIN_BO_MAP.put(ORDER_CODE_PU, "PuOrderExtendMaintainBO");

		ORDER_MAINTAIN_BO_MAP.put(ORDER_CODE_UGROUP,
				"UOrderMaintainExtendBO");
		ORDER_MAINTAIN_BO_MAP.put(ORDER_CODE_PRODUCT,
				"OrderMaintainProductBO");

		// PONFLOW shares the product BO name with PRODUCT.
		ORDER_MAINTAIN_BO_MAP.put(ORDER_CODE_PON,
				"OrderMaintainProductBO");
	}

	@Override
	public String getMappingByKey(String orderCode) {

		// Codes are upper-cased first, so "jike" finds OrderMaintainJkBO; BASE, any unmapped code
		// and a null code all return null.
		return ORDER_MAINTAIN_BO_MAP.get(StringUtils.upperCase(orderCode));
	}

}
