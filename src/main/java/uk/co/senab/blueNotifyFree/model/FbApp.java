/*
 * Caches an app's id, name, description, category, sub-category and company in the "fb_app" table.
 * parseApp builds an instance from a JSON object, and loadApp reads one back by id.
 */
package uk.co.senab.blueNotifyFree.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.blueNotifyFree.DatabaseHelper;

@DatabaseTable(tableName = "fb_app")
public class FbApp implements IGraphObject {
    private static final long serialVersionUID = 6603823435706712928L;

    @DatabaseField(columnName = "id", id = true)
    private String id;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "description")
    private String description;

    @DatabaseField(columnName = "category")
    private String category;

    @DatabaseField(columnName = "sub_category")
    private String subCategory;

    @DatabaseField(columnName = "company")
    private String company;

    public FbApp() {
    }

    public FbApp(String id, String name, String description, String category, String subCategory,
                 String company) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.category = category;
        this.subCategory = subCategory;
        this.company = company;
    }

    @Override
    final public String getId() {
        return id;
    }

    @Override
    final public String getName() {
        return name;
    }

    final public String getCategory() {
        return category;
    }

    final public String getDescription() {
        return description;
    }

    final public String getSubCategory() {
        return subCategory;
    }

    final public String getCompany() {
        return company;
    }

    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Returns null when helper or id is null. queryForFirst also gives null when no row has that
     * id.
     */
    public static FbApp loadApp(final DatabaseHelper helper, final String id) throws SQLException {
        if (null != helper && null != id) {
            Dao<FbApp, String> dao = helper.getFbAppDao();
            QueryBuilder<FbApp, String> qb = dao.queryBuilder();
            qb.where().eq("id", id);
            return dao.queryForFirst(qb.prepare());
        }
        return null;
    }

    /**
     * All six keys are read with getString, so if any is missing, for example "company", the
     * JSONException is caught and null is returned.
     */
    public static FbApp parseApp(JSONObject json) {
        FbApp app = null;
        try {
            String id = json.getString("id");
            String name = json.getString("name");
            String desc = json.getString("description");
            String category = json.getString("category");
            String subCategory = json.getString("subcategory");
            String company = json.getString("company");

            app = new FbApp(id, name, desc, category, subCategory, company);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return app;
    }
}
