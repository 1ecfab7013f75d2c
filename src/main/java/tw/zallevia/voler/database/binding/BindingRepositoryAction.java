/*
 * Packs a BindingRepository and a selector into one Kotlin Function1, so either of two
 * BindingRepository operations can be passed as a single callback. invoke casts its argument to
 * Binding and hands it, with the repository, to a static BindingRepository method.
 */
package tw.zallevia.voler.database.binding;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import kotlin.jvm.functions.Function1;

/** Room transaction actions, chosen by {@code selector}. */
public final class BindingRepositoryAction implements Function1 {
    public final int selector; public final BindingRepository repository;
    public BindingRepositoryAction(BindingRepository repository, int selector) { this.selector = selector; this.repository = repository; }

    @Override
    public final Object invoke(Object binding) {
// Selector 0 picks applyUpsert. Any other value, such as 1 or 5, falls through to applyUpdate, so
// the selector never causes a failure.
switch(selector){
case 0: return BindingRepository.applyUpsert(repository, (Binding) binding);
default: return BindingRepository.applyUpdate(repository, (Binding) binding);
}

    }
}
