/*
 * Carries a category id and name for the navigation action toward the category book screen. The
 * constructor checks each value and stores it in the arguments map. getArguments copies whatever
 * keys the map holds into a new Bundle, and equals, hashCode and toString all read through the
 * getters, so the map holds the whole state.
 */
package app.ui;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.HashMap;

import tw.zallevia.voler.R;

/**
 * Navigation action to the category book screen. Both arguments are required and non-null, and getActionId()
 * supplies the action's resource id.
 */
public final class ActionCategoryFragmentToCategoryBookFragment implements androidx.navigation.NavDirections {

    /**
     * Untyped map from argument name to value. It is public and mutable, so the containsKey checks
     * in getArguments and equals also cover keys removed after construction.
     */
    public final HashMap arguments = new HashMap();

    public ActionCategoryFragmentToCategoryBookFragment(@NonNull String categoryId, @NonNull String categoryName) {
        // Checks run in order, so a null categoryId throws before categoryName is looked at, and a
        // constructor that throws leaves no instance behind.
        if (categoryId == null) {
            throw new IllegalArgumentException("Argument \"categoryId\" is marked as non-null but was passed a null value.");
        }
        arguments.put("categoryId", categoryId);
        if (categoryName == null) {
            throw new IllegalArgumentException("Argument \"categoryName\" is marked as non-null but was passed a null value.");
        }
        arguments.put("categoryName", categoryName);
    }

    @NonNull
    public String getCategoryId() {
        // The cast is unchecked at compile time, so a non-String value put into the public map
        // throws ClassCastException here.
        return (String) arguments.get("categoryId");
    }

    @NonNull
    public String getCategoryName() {
        return (String) arguments.get("categoryName");
    }

    @NonNull
    @Override
    public Bundle getArguments() {
        // A fresh Bundle is built on each call, so changes to the returned Bundle never reach the
        // map.
        Bundle __result = new Bundle();
        if (arguments.containsKey("categoryId")) {
            String categoryId = (String) arguments.get("categoryId");
            __result.putString("categoryId", categoryId);
        }
        if (arguments.containsKey("categoryName")) {
            String categoryName = (String) arguments.get("categoryName");
            __result.putString("categoryName", categoryName);
        }
        return __result;
    }

    @Override
    public int getActionId() {
        return R.id.action_categoryFragment_to_categoryBookFragment;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        ActionCategoryFragmentToCategoryBookFragment that = (ActionCategoryFragmentToCategoryBookFragment) object;
        // A key present on one side and absent on the other counts as unequal before any values
        // are compared.
        if (arguments.containsKey("categoryId") != that.arguments.containsKey("categoryId")) {
            return false;
        }
        if (getCategoryId() != null ? !getCategoryId().equals(that.getCategoryId()) : that.getCategoryId() != null) {
            return false;
        }
        if (arguments.containsKey("categoryName") != that.arguments.containsKey("categoryName")) {
            return false;
        }
        if (getCategoryName() != null ? !getCategoryName().equals(that.getCategoryName()) : that.getCategoryName() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Example: categoryId "a" (hash 97) and categoryName "b" (hash 98) give 31+97=128, then
        // 31*128+98=4066, then 31*4066 plus the action id, that is 126046 plus the action id.
        result = 31 * result + (getCategoryId() != null ? getCategoryId().hashCode() : 0);
        result = 31 * result + (getCategoryName() != null ? getCategoryName().hashCode() : 0);
        result = 31 * result + getActionId();
        return result;
    }

    @Override
    public String toString() {
        return "ActionCategoryFragmentToCategoryBookFragment(actionId=" + getActionId() + "){"
                + "categoryId=" + getCategoryId()
                + ", categoryName=" + getCategoryName()
                + "}";
    }
}
