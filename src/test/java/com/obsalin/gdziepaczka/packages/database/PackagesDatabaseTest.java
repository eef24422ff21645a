package com.obsalin.gdziepaczka.packages.database;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PackagesDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void addReadUpdateDelete() {
        PackagesDatabase db = new PackagesDatabase(context);
        long first = db.addPackage(new PackageItem("PL1001", "polnoc", "", 0, ""));
        long second = db.addPackage(new PackageItem("SP2002", "szybka", "Buty", 0, ""));

        PackageItem item = db.getPackage(first);
        assertEquals("PL1001", item.getPacknum());
        assertEquals("polnoc", item.getCourier());
        item.setStatuses(3);
        item.setLast_status_text("W drodze");
        item.setDescription("Prezent");
        assertEquals(1, db.updatePackage(item));

        List<PackageItem> all = db.getAllPackages();
        assertEquals(second, all.get(0).getId());
        assertEquals(3, all.get(1).getStatuses());
        assertEquals("W drodze", all.get(1).getLast_status_text());
        assertEquals("Prezent", all.get(1).getDescription());

        db.deletePack((int) second);
        assertEquals(1, db.getAllPackages().size());
    }

    /** Tabela w starej wersji z dwoma wierszami; version 1 nie ma kolumny statuses. */
    private void oldDatabase(int version) {
        context.getDatabasePath("packages").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("packages"), null);
        old.execSQL("CREATE TABLE packages (id INTEGER PRIMARY KEY AUTOINCREMENT, packnum TEXT, courier TEXT, description TEXT"
                + (version == 2 ? ", statuses INTEGER" : "") + ")");
        String columns = version == 2 ? "(packnum, courier, description, statuses) VALUES (?, ?, ?, 4)" : "(packnum, courier, description) VALUES (?, ?, ?)";
        old.execSQL("INSERT INTO packages " + columns, new Object[]{"PL1001", "polnoc", "Stara"});
        old.execSQL("INSERT INTO packages " + columns, new Object[]{"EK4004", "ekspres", ""});
        old.setVersion(version);
        old.close();
    }

    @Test
    public void upgradeFromVersion1KeepsRows() {
        oldDatabase(1);
        List<PackageItem> all = new PackagesDatabase(context).getAllPackages();
        assertEquals(2, all.size());
        assertEquals("EK4004", all.get(0).getPacknum());
        assertEquals("Stara", all.get(1).getDescription());
        assertEquals(0, all.get(1).getStatuses());
        assertEquals("", all.get(1).getLast_status_text());
    }

    @Test
    public void upgradeFromVersion2KeepsStatuses() {
        oldDatabase(2);
        List<PackageItem> all = new PackagesDatabase(context).getAllPackages();
        assertEquals(2, all.size());
        assertEquals("polnoc", all.get(1).getCourier());
        assertEquals(4, all.get(1).getStatuses());
        assertEquals(4, all.get(0).getStatuses());
    }
}
