package tw.zallevia.voler.database.categories;

import app.function.UnaryFunction;

import sqlite.SqlConnection;

/**
 * Lets a Categories write run as one connection callback inside runInTransaction.
 */
public final class CategoriesSwitchCallable implements UnaryFunction {
    public final CategoriesDao_Impl dao;
    public final Categories categories;
    // 0 = delete, 1 = add, anything else = update
    public final int operation;

    public CategoriesSwitchCallable(CategoriesDao_Impl dao, Categories categories, int operation) {
        this.operation = operation;
        this.dao = dao;
        this.categories = categories;
    }

    @Override // app.function.UnaryFunction
    public final Object invoke(Object _connection) {
        // Any code other than 0 or 1 falls to the default and updates. A new operation needs its
        // own case before default.
        switch (this.operation) {
            case 0:
                return CategoriesDao_Impl.runDelete(this.dao, this.categories, (SqlConnection) _connection);
            case 1:
                return CategoriesDao_Impl.runAdd(this.dao, this.categories, (SqlConnection) _connection);
            default:
                return CategoriesDao_Impl.runUpdate(this.dao, this.categories, (SqlConnection) _connection);
        }
    }
}
