/* Stand-in for the maker's table engine: the column structure a table sends to the client (written from its callers in this project). */
package com.calvodex.ads.fw.common.table.structure;

import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.table.TableDefinitions;
import com.calvodex.ads.fw.common.table.TableUniqueIdentifier;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Gives the structure of a table, {"TABLE_ID", "NAME", "COLUMNDEFINITION": [...]}, a copy of its
 * definition. A table whose definition names a STRUCTURE_PROVIDER subclass gets its structure
 * through that class's handleStructureModifications.
 */
public class ClientTableStructureProviderImpl
{
	/**
	 * Returns the provider named by the table's STRUCTURE_PROVIDER, or this default one.
	 */
	public static ClientTableStructureProviderImpl getProvider(TableUniqueIdentifier identifier) throws BaseStatusCode
	{
		String providerClass = TableDefinitions.getTable(identifier.getUniqueId()).optString("STRUCTURE_PROVIDER", null);
		if (providerClass == null)
		{
			return new ClientTableStructureProviderImpl();
		}
		try
		{
			return (ClientTableStructureProviderImpl) Class.forName(providerClass).getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException | ClassCastException e)
		{
			throw BaseStatusCode.getBaseStatusCode(65535);
		}
	}

	public JSONObject getStructure(TableUniqueIdentifier identifier) throws BaseStatusCode
	{
		JSONObject table = TableDefinitions.getTable(identifier.getUniqueId());
		JSONObject structure = new JSONObject();
		structure.put("TABLE_ID", identifier.getUniqueId());
		structure.put("NAME", table.optString("NAME"));
		structure.put("COLUMNDEFINITION", new JSONArray(table.getJSONArray("COLUMNDEFINITION").toString()));
		return handleStructureModifications(identifier, structure);
	}

	/**
	 * Lets a table change its structure for one request; the default keeps it as it is.
	 */
	public JSONObject handleStructureModifications(TableUniqueIdentifier identifier, JSONObject structure) throws BaseStatusCode
	{
		return structure;
	}
}
