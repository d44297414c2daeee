/*
 * Drives the delivery-address screens end to end against the local ShopServer: adding an address
 * picked from street suggestions, deleting one by swipe, and editing one in place. Each test
 * reaches the list through openAddressList, which signs in, puts the starting addresses on the
 * server, launches the app and walks through the profile menu. Results are checked in three
 * places: the rows shown in the list, the list kept in Settings, and the addresses the server
 * holds for PHONE. The helper layout gives RecyclerViews a fixed size so their rows exist to be
 * read or tapped.
 */
package ru.dalnedor.otf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.lang.reflect.Field;
import java.util.List;

import ru.dalnedor.otf.core.component.AutoCompleteEditTextOTF;
import ru.dalnedor.otf.core.model.Address;
import ru.dalnedor.otf.core.settings.Settings;

/** The user's delivery addresses: the list from the profile, the form with the street search, swipe to delete. */
public class AddressTest extends AppTest {

    /**
     * Every test here uses this number; server.addresses is looked up by it as written, while
     * signIn saves it on the user with a leading "+".
     */
    private static final String PHONE = "79990000010";

    @Test
    public void userAddsAnAddressFoundByStreetSearch() {
        // on a phone the screen in front has a visible window with the focus: the suggestions show only then
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        // The finally clears the JVM-wide property even when an assertion inside addAddress fails,
        // so later tests run without it.
        try {
            addAddress();
        } finally {
            System.clearProperty("robolectric.areWindowsMarkedVisible");
        }
    }

    private void addAddress() {
        AddressListActivity list = openAddressList();
        // With no addresses passed to openAddressList, the list starts empty and its empty-state
        // view must be visible.
        assertTrue(list.findViewById(R.id.tvEmpty).isShown());
        list.findViewById(R.id.btnAdd).performClick();
        Activity form = follow(AddressActivity.class);

        // The form window is given focus and the looper idled before the field takes focus, so the
        // dropdown has a focused window to show in.
        AutoCompleteEditTextOTF street = form.findViewById(R.id.editStreet);
        ((ShadowViewRootImpl) Shadow.extract(form.getWindow().getDecorView().getViewRootImpl()))
                .callWindowFocusChanged(true);
        idle();
        street.requestFocus();
        street.setText("ленин");
        // The suggestions arrive asynchronously, so waitFor keeps stepping the main looper until
        // the popup is showing or 20 s pass.
        waitFor("подсказки улиц", street::isPopupShowing);
        ListAdapter suggestions = street.getAdapter();
        assertEquals(2, suggestions.getCount());
        assertEquals("улица Ленина", suggestions.getItem(0));
        assertEquals("Ленинградская улица", suggestions.getItem(1));
        // Selecting row 0 and then calling performCompletion replaces the typed fragment with the
        // whole suggestion, as a tap in the dropdown would.
        street.setListSelection(0);
        street.performCompletion();
        assertEquals("улица Ленина", street.getText().toString());

        ((TextView) form.findViewById(R.id.editHouse)).setText("5");
        ((TextView) form.findViewById(R.id.editFlat)).setText("12");
        ((TextView) form.findViewById(R.id.editEntrance)).setText("2");
        ((TextView) form.findViewById(R.id.editIntercom)).setText("12К");
        // Save must finish the form; returnResult then hands its result to the list, which is how
        // the list learns of the new address.
        form.findViewById(R.id.btnSave).performClick();
        assertTrue(form.isFinishing());
        returnResult(form, list);

        // The row joins street, "д." house and "кв." flat; entrance and intercom don't appear in
        // it, so they are checked on the server's copy below.
        assertTrue(texts(list).toString(), texts(list).contains("улица Ленина, д. 5, кв. 12"));
        waitFor("адрес на сервере", () -> server.addresses(PHONE).size() == 1);
        JsonObject stored = server.addresses(PHONE).get(0).getAsJsonObject();
        assertEquals("улица Ленина", stored.get("street").getAsString());
        assertEquals("5", stored.get("house").getAsString());
        assertEquals("2", stored.get("entrance").getAsString());
        assertEquals("12К", stored.get("intercom").getAsString());
        // Settings must hold exactly one address as well, so local storage and the server agree.
        assertEquals(1, Settings.getAddressList(app()).size());
    }

    @Test
    public void swipingAnAddressAwayDeletesIt() throws Exception {
        // The second address has an empty flat, so its row has no "кв." part, as the assertion
        // after the swipe shows.
        AddressListActivity list = openAddressList(address(1, "улица Ленина", "5", "12"),
                address(2, "Амурский бульвар", "20", ""));
        RecyclerView rv = list.findViewById(R.id.rvAddresses);
        assertEquals(2, rv.getAdapter().getItemCount());

        // The callback is held in a private ItemTouchHelper field, reached by reflection so the
        // test can call onSwiped directly instead of faking a drag; getDeclaredField throws
        // NoSuchFieldException when no field has this name.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        // The helper is taken to be the list's first item decoration, since ItemTouchHelper
        // attaches itself as a decoration.
        ItemTouchHelper.Callback swipe = (ItemTouchHelper.Callback) callback.get(rv.getItemDecorationAt(0));
        swipe.onSwiped(rv.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        waitFor("строка удалена", () -> {
            // Each poll lays the list out again, because a removed row leaves the view tree only
            // after a layout pass.
            layout(rv);
            return texts(rv).size() == 1;
        });
        assertEquals(List.of("Амурский бульвар, д. 20"), texts(rv));
        List<Address> saved = Settings.getAddressList(app());
        assertEquals(1, saved.size());
        // The remaining entry must be id 2, so it was the swiped row at position 0 (id 1) that was
        // removed.
        assertEquals(2, saved.get(0).getId());
        waitFor("список на сервере", () -> server.addresses(PHONE).size() == 1);
        assertEquals("Амурский бульвар", server.addresses(PHONE).get(0).getAsJsonObject().get("street").getAsString());
    }

    @Test
    public void editedAddressIsChangedInPlaceAndAFormWithoutStreetOrHouseIsRefused() {
        AddressListActivity list = openAddressList(address(1, "улица Ленина", "5", "12"),
                address(2, "Амурский бульвар", "20", ""));
        RecyclerView rv = list.findViewById(R.id.rvAddresses);
        assertEquals(List.of("улица Ленина, д. 5, кв. 12", "Амурский бульвар, д. 20"), texts(rv));

        // Tapping the second row opens the form filled with that address.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity form = follow(AddressActivity.class);
        TextView street = form.findViewById(R.id.editStreet);
        TextView house = form.findViewById(R.id.editHouse);
        assertEquals("Амурский бульвар", street.getText().toString());
        assertEquals("20", house.getText().toString());
        // Filling the field on open must not start a street search.
        assertFalse("поиск улиц при заполнении", ((AutoCompleteEditTextOTF) street).isPopupShowing());

        // Each missing required field is refused with its own dialog message, and the form must
        // stay open.
        house.setText("");
        form.findViewById(R.id.btnSave).performClick();
        assertTrue(dialogTexts().contains("Пожалуйста, укажите номер дома"));
        street.setText("");
        form.findViewById(R.id.btnSave).performClick();
        assertTrue(dialogTexts().contains("Пожалуйста, укажите улицу"));
        assertFalse(form.isFinishing());

        street.setText("Амурский бульвар");
        house.setText("22");
        ((TextView) form.findViewById(R.id.editFlat)).setText("3");
        form.findViewById(R.id.btnSave).performClick();
        returnResult(form, list);

        // The list is laid out again after the result so the changed row is rebound before its
        // texts are read.
        layout(rv = list.findViewById(R.id.rvAddresses));
        assertEquals(List.of("улица Ленина, д. 5, кв. 12", "Амурский бульвар, д. 22, кв. 3"), texts(rv));
        List<Address> saved = Settings.getAddressList(app());
        assertEquals(2, saved.size());
        // The edited address keeps id 2 and index 1: it is changed in place, not appended as a new
        // entry.
        assertEquals(2, saved.get(1).getId());
        waitFor("изменённый адрес на сервере", () -> server.addresses(PHONE).size() == 2
                && server.addresses(PHONE).get(1).getAsJsonObject().get("house").getAsString().equals("22"));
    }

    /** Signs in (the stand-in keeps the given addresses), starts the app and opens "Мои адреса" in the profile. */
    private AddressListActivity openAddressList(JsonObject... addresses) {
        signIn(PHONE);
        JsonArray array = new JsonArray();
        for (JsonObject address : addresses) array.add(address);
        JsonObject body = new JsonObject();
        body.addProperty("user_phone", PHONE);
        body.add("addressList", array);
        // The given addresses are put on the server for PHONE before launch, so the list screen
        // loads them; with no arguments an empty array is sent.
        post("setDeliveryAddress", body.toString());

        launch();
        MainActivity main = follow(MainActivity.class);
        main.findViewById(R.id.navigation_profile).performClick();
        // idle runs the pending fragment transaction, so findFragmentById can return the profile
        // fragment.
        idle();
        Fragment profile = main.getSupportFragmentManager().findFragmentById(R.id.container);
        RecyclerView menu = profile.getView().findViewById(R.id.rvMenu);
        layout(menu);
        // Row 1 must read "Мои адреса"; the assertion fails early if the menu order differs.
        View item = menu.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Мои адреса", ((TextView) item.findViewById(R.id.tvName)).getText().toString());
        item.performClick();
        AddressListActivity list = follow(AddressListActivity.class);
        // The list is laid out before returning so its rows already have view holders.
        layout(list.findViewById(R.id.rvAddresses));
        return list;
    }

    private static JsonObject address(int id, String street, String house, String flat) {
        JsonObject address = new JsonObject();
        address.addProperty("id", id);
        address.addProperty("street", street);
        address.addProperty("house", house);
        // An empty flat string is how an address without a flat is written here.
        address.addProperty("flat", flat);
        return address;
    }

    private static void layout(View view) {
        // Without a measure and layout pass, RecyclerView creates no view holders and
        // findViewHolderForAdapterPosition returns null; the exact 1080x1920 specs give the view a
        // phone-sized area.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
