/*
 * Builds one E_2 instance per call, and index picks the constructor argument. Cases 5 and 6 pass
 * Boolean.FALSE, case 28 and any index not listed pass 0, and the rest use the no-argument
 * constructor. The index is fixed at construction, so a given factory always yields the same kind
 * of object.
 */
package app.book;

import androidx.lifecycle.E_2;

import app.function.NullaryFunction;

import java.util.List;

public final class LiveDataFactory implements NullaryFunction {

    public final int index;

    public LiveDataFactory(int i) {
        index = i;
    }

    @Override
    public Object invoke() {
        // For example, index 5 returns new E_2(Boolean.FALSE), index 3 returns new E_2(), and
        // index 40 falls to default and returns new E_2(0).
        switch (index) {
            case 0:
                return new E_2();
            case 1:
                return new E_2();
            case 2:
                return new E_2();
            case 3:
                return new E_2();
            case 4:
                return new E_2();
            case 5:
                return new E_2(Boolean.FALSE);
            case 6:
                return new E_2(Boolean.FALSE);
            case 7:
                return new E_2();
            case 8:
                return new E_2();
            case 9:
                return new E_2();
            case 10: {
                // Reading this static field first ensures that the ExhibitionViewModel class is
                // initialized before the object is built; cases 10 to 14 all do this.
                List tabs = ExhibitionViewModel.themeTabs;
                return new E_2();
            }
            case 11: {
                List tabs = ExhibitionViewModel.themeTabs;
                return new E_2();
            }
            case 12: {
                List tabs = ExhibitionViewModel.themeTabs;
                return new E_2();
            }
            case 13: {
                List tabs = ExhibitionViewModel.themeTabs;
                return new E_2();
            }
            case 14: {
                List tabs = ExhibitionViewModel.themeTabs;
                return new E_2();
            }
            case 15:
                return new E_2();
            case 16:
                return new E_2();
            case 17:
                return new E_2();
            case 18:
                return new E_2();
            case 19:
                return new E_2();
            case 20:
                return new E_2();
            case 21:
                return new E_2();
            case 22:
                return new E_2();
            case 23:
                return new E_2();
            case 24:
                return new E_2();
            case 25:
                return new E_2();
            case 26:
                return new E_2();
            case 27:
                return new E_2();
            case 28:
                return new E_2(0);
            default:
                return new E_2(0);
        }
    }

}
