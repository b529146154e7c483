// Example rules file for amupgrade: getRules() returns the transforms to apply, in order.
import static org.braledex.openam.amp.dsl.ConfigTransforms.forGlobalService
import static org.braledex.openam.amp.dsl.ServiceTransforms.addAttribute
import static org.braledex.openam.amp.dsl.ServiceTransforms.addToSet
import static org.braledex.openam.amp.dsl.ServiceTransforms.deleteAttributes

def getRules() {
    return [
            forGlobalService("Scripting",
                    addToSet("whiteList").with("java.lang.StringBuilder"),
                    addAttribute("upgraded").with(true),
                    deleteAttributes("obsolete"))
    ]
}
