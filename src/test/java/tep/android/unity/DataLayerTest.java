/*
 * Robolectric tests for the data layer, each a round trip through the app's services and DAOs to
 * the backend started by the BACKEND class rule. The main test follows sign-up order, writing the
 * user and pet remotely and then locally, then checks how a pending local change and a row made
 * remotely meet during a pull. The other tests check single rules: how long temporary passwords
 * stay valid, what counts as registered by email, and how password hashes depend on salt and
 * password.
 */
package tep.android.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.microsoft.windowsazure.mobileservices.MobileServiceClient;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import tep.android.unity.dao.tep.android.unity.dao.remote.TemporaryPasswordDaoRemote;
import tep.android.unity.dao.tep.android.unity.dao.remote.UserDaoRemote;
import tep.android.unity.models.Exercise;
import tep.android.unity.models.Pet;
import tep.android.unity.models.Settings;
import tep.android.unity.models.TemporaryPassword;
import tep.android.unity.models.User;
import tep.android.unity.models.UserShopItem;
import tep.android.unity.service.CryptographyService;
import tep.android.unity.service.ExerciseService;
import tep.android.unity.service.PetService;
import tep.android.unity.service.UserService;
import tep.android.unity.service.UserSettingsService;
import tep.android.unity.service.tep.android.unity.service.implemented.ExerciseServiceImpl;
import tep.android.unity.service.tep.android.unity.service.implemented.PetServiceImpl;
import tep.android.unity.service.tep.android.unity.service.implemented.SettingsService;
import tep.android.unity.service.tep.android.unity.service.implemented.UserServiceImpl;
import tep.android.unity.service.tep.android.unity.service.implemented.UserSettingsServiceImpl;
import tep.android.unity.service.tep.android.unity.service.implemented.UserShopItemServiceImpl;
import tep.android.unity.utils.AzureProfileManager;

/**
 * The data layer as the app joins it, over HTTP to the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * Set up once around all tests in the class.
     */
    @ClassRule
    public static final ExternalResource BACKEND = AppHost.backend();

    /**
     * Robolectric's application serves as the context for every service and DAO here.
     */
    private Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void servicesWriteReadUpdateDeleteAndPull() throws Exception {
        String email = "ann@example.com";
        UserService userService = new UserServiceImpl(context());
        PetService petService = new PetServiceImpl(context());
        UserSettingsService settingsService = new UserSettingsServiceImpl(context());

        // as sign-up does: user and pet remote then local, settings local
        User user = new User();
        user.setID(email);
        user.setPoints(10);
        user.setMicrosoftId("ms-1");
        // The same User object goes to the remote and the local store, so both hold the same id
        // and points.
        userService.addRemoteAsync(user);
        userService.addLocalAsync(user);
        Pet pet = new Pet("Gina");
        pet.setUserId(email);
        // addRemoteAsync returns the id the backend assigned; setting it before the local add
        // keeps the two copies under one id, which the assertion on the local pet checks.
        pet.setID(petService.addRemoteAsync(pet));
        petService.addLocalAsync(pet);
        Settings settings = new Settings();
        settings.setUserId(email);
        settings.setPreferredExerciseType(2);
        settingsService.addLocalAsync(settings);

        assertTrue(userService.isEmailRegisteredAsync(email));
        assertEquals(10, userService.getByIdLocalAsync(email).getPoints());
        assertEquals(email, userService.getByMicrosoftIDLocalAsync("ms-1").getID());
        assertEquals("Gina", petService.getByUserIdRemoteAsync(email).getPetName());
        assertEquals(pet.getID(), petService.getByUserIdLocalAsync(email).getID());
        assertEquals(2, settingsService.getByUserIdLocal(email).getPreferredExerciseType());

        // a pending local change, and a row made remotely
        user.setPoints(500);
        // The local update stays pending: the remote copy still reads 10 until a pull runs.
        userService.updateLocalAsync(user);
        assertEquals(10, userService.getByIdRemoteAsync(email).getPoints());
        MobileServiceClient client = new MobileServiceClient(AzureProfileManager.getUrl(), AzureProfileManager.getKey(), context());
        // get() waits for the insert and returns the stored row with its assigned id.
        UserShopItem cap = client.getTable(UserShopItem.class).insert(new UserShopItem(null, "cap_02", email, null)).get();

        // The pull below works for the signed-in email saved here.
        new SettingsService(context()).setSPEmail(email);
        UserShopItemServiceImpl userShopItemService = new UserShopItemServiceImpl(context());
        // After the pull the pending points reach the remote copy (500) and the remotely inserted
        // item is stored locally.
        userShopItemService.pull(context());
        assertEquals(500, userService.getByIdRemoteAsync(email).getPoints());
        // keys are the shop item ids upper-cased
        assertEquals(email, userShopItemService.getAllByUserId(email).get("CAP_02"));
        // Looked up by row id, the item keeps its id as inserted, in lower case.
        assertEquals("cap_02", userShopItemService.getByIdLocalAsync(cap.getID()).getShopItemID());

        // local delete
        ExerciseService exerciseService = new ExerciseServiceImpl(context());
        Exercise exercise = new Exercise();
        exercise.setUserId(email);
        // addLocalAsync returns the id of the new row, used for the lookups below.
        String exerciseId = exerciseService.addLocalAsync(exercise);
        assertEquals(email, exerciseService.getByIdLocalAsync(exerciseId).getUserId());
        // Removal takes the object, and a lookup by its id afterwards returns null.
        exerciseService.removeLocalAsync(exercise);
        assertNull(exerciseService.getByIdLocalAsync(exerciseId));
    }

    @Test
    public void temporaryPasswordIsValidUnderThreeDaysForItsEmail() throws Exception {
        TemporaryPasswordDaoRemote dao = new TemporaryPasswordDaoRemote(context());
        // Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000.
        long day = 24L * 60 * 60 * 1000;
        // Created two days ago, so it falls within the limit.
        dao.insertPassword(new TemporaryPassword(1234, "two@example.com", new Date(System.currentTimeMillis() - 2 * day)));
        // Created three days ago; by the time it is checked slightly more than three days have
        // passed, so it is already expired.
        dao.insertPassword(new TemporaryPassword(5678, "three@example.com", new Date(System.currentTimeMillis() - 3 * day)));

        assertTrue(dao.isTempPasswordValid(1234, "two@example.com"));
        assertFalse(dao.isTempPasswordValid(5678, "three@example.com"));
        // The right code with a different email is rejected.
        assertFalse(dao.isTempPasswordValid(1234, "other@example.com"));
    }

    @Test
    public void userWithoutPasswordIsNotRegisteredWithEmail() throws Exception {
        // The DAO is built on its own client, with no local store.
        UserDaoRemote dao = new UserDaoRemote(new MobileServiceClient(AzureProfileManager.getUrl(), AzureProfileManager.getKey(), context()));
        User social = new User();
        social.setID("social@example.com");
        // A user saved with no password, as a social sign-in would leave it.
        dao.insert(social);
        User withPassword = new User();
        withPassword.setID("mail@example.com");
        withPassword.setPassword("hash");
        dao.insert(withPassword);

        // Only the user with a password counts as registered with email; the method name is used
        // as declared.
        assertFalse(dao.isUserRegisteredWithEmal("social@example.com"));
        assertTrue(dao.isUserRegisteredWithEmal("mail@example.com"));
    }

    @Test
    public void passwordHashDependsOnSaltAndPassword() throws Exception {
        CryptographyService crypt = new CryptographyService();
        // Each getSalt call yields a new salt; the second assertion needs two calls to differ.
        String salt = crypt.getSalt();
        String hash = crypt.get_SHA_256_SecurePassword("secret", salt);

        // The same password and salt always give the same hash.
        assertEquals(hash, crypt.get_SHA_256_SecurePassword("secret", salt));
        assertNotEquals(hash, crypt.get_SHA_256_SecurePassword("secret", crypt.getSalt()));
        // A change in the case of a single character changes the hash.
        assertNotEquals(hash, crypt.get_SHA_256_SecurePassword("secreT", salt));
    }
}
