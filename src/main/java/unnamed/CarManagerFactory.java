/*
 * Builds a car app Manager on demand. managerType picks the branch: 0 passes the stored dependency
 * to CarContext.j and 1 passes it to CarContext.i, both as a HostDispatcher, while any other value
 * passes it to CarContext.k as a Lifecycle.
 */
package unnamed;

import androidx.car.app.CarContext;
import androidx.car.app.HostDispatcher;
import androidx.car.app.managers.Manager;
import androidx.car.app.managers.ManagerFactory;
import androidx.lifecycle.Lifecycle;

public final class CarManagerFactory implements ManagerFactory {
    public final int managerType;
    public final CarContext carContext;
    public final Object dependency;

    public CarManagerFactory(CarContext carContext, Object dependency, int managerType) {
       this.managerType = managerType;
       this.carContext = carContext;
       this.dependency = dependency;
    }

    @Override
    public final Manager create(){
        Object dependency = this.dependency;
        CarContext carContext = this.carContext;
        // The dependency is cast to the type its branch expects, so whoever constructs this must
        // pair each type code with an object of the matching class, or create throws
        // ClassCastException.
        switch (this.managerType){
            case 0:
                return CarContext.j(carContext, (HostDispatcher) dependency);
            case 1:
                return CarContext.i(carContext, (HostDispatcher) dependency);
            default:
                return CarContext.k(carContext, (Lifecycle) dependency);
        }
    }
}
